/*
 * Reports loading, then a list of private messages or an error message.
 */
package com.galvivan.presenters.group.callback;

import com.galvivan.bean.PrivateMessage;

import java.util.List;

public interface DiscussListCallback {

    void loading();

    void success(List<PrivateMessage> list);

    void failed(String errorMsg);
}
