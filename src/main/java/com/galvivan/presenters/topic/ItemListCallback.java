/*
 * View-side callback for a page of Notice items with its page and a long state value, or an error
 * type.
 */
package com.galvivan.presenters.topic;

import com.galvivan.entity.Notice;

import java.util.List;

public interface ItemListCallback {
    /**
     * 显示通知列表
     */
    void onLoaded(List<Notice> notices, int page, long state);

    /**
     * 显示错误
     */
    void onError(int type);
}
