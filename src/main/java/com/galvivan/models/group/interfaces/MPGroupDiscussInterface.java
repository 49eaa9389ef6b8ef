/*
 * Delivers a loading signal, a list of letter messages on success, or a failure message.
 */
package com.galvivan.models.group.interfaces;

import com.galvivan.bean.LetterMessage;

import java.util.List;

public interface MPGroupDiscussInterface {

    void loading();

    void success(List<LetterMessage> letterMessages);

    void failed(String respMsg);
}
