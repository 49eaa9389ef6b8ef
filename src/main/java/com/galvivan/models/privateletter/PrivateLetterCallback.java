package com.galvivan.models.privateletter;

import com.galvivan.bean.ConversationItem;

import java.util.List;

/**
 * Conversation results; after a pull, success runs on a worker thread.
 */
public interface PrivateLetterCallback {
    void success(List<ConversationItem> conversations);
    void uptateSuccess();
    void update(List<ConversationItem> conversations);
    void failed(String errorInfo);
}
