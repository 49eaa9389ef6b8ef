/*
 * Receives loading, the fetched LetterMessage list, or a failure message for a group discussion
 * request.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.LetterMessage;

import java.util.List;

public interface PVGroupDiscussInterface {

    void loading();

    void success(List<LetterMessage> letterMessageList);

    void failed(String message);

}
