/*
 * Callback for a chat view: a refresh, an added message, an updated ChatPage, or an error text.
 */
package com.galvivan.models.privateletter;

import com.galvivan.bean.ChatPage;
import com.galvivan.bean.PrivateMessage;

public interface PrivateLetterViewCallback {
    void onRefresh();
    void onMessageAdded(PrivateMessage message);
    void onConversationUpdated(ChatPage item);
    void onError(String errorInfo);
}
