/*
 * Callback contract for a NoticeItem list: success carries the list and a boolean, and failure
 * carries either an int code or an int with a message.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.NoticeItem;

import java.util.List;

public interface ListFetchCallback {
    void onSuccess(List<NoticeItem> list, boolean ok);
    void onFailure(int code);

    void onFailureMessage(int unreadCount, String s);
}
