package com.galvivan.models.privateletter;

import com.galvivan.bean.ConversationItem;

import java.util.List;

/**
 * Conversation results; after a pull, they arrive through PrivateLetterPushModel's handler.
 */
public interface PrivateLetterCallback {
    void success(List<ConversationItem> conversations);
    void uptateSuccess();
    void update(List<ConversationItem> conversations);
    void failed(String errorInfo);
}
