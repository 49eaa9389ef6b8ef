/*
 * Callbacks for a private message list load: start, messages, or error text.
 */
package com.galvivan.presenters.voice.callback;

import com.galvivan.bean.PrivateMessage;

import java.util.List;

public interface MessageListCallback {

    void loading();

    void success(List<PrivateMessage> messages);

    void failed(String error);
}
