/*
 * Delivers message items along with a first-sync flag, or reports an error as a result code plus
 * text.
 */
package com.galvivan.presenters.message.callback;

import com.galvivan.entity.MessageItem;

import java.util.List;

/**
 * 消息列表显示回调
 */
public interface MessageListCallback {

    void showMessages(List<MessageItem> list, boolean isFirstSyncMsg);

    void showError(int firstSyncFailResult, String msg);
}
