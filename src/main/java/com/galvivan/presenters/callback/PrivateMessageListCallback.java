/*
 * Receives a private-message load: a loading signal, then the message list or a failure code
 * string.
 */
package com.galvivan.presenters.callback;

import com.galvivan.bean.PrivateMessage;

import java.util.List;

public interface PrivateMessageListCallback {
    public void loading();

    public void success(List<PrivateMessage> list);

    public void failed(String code);
}
