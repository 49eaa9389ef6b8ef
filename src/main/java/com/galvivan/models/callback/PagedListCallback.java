/*
 * Listener for loading, failure text, or success with an AudioItem list, its current page and the
 * total page count.
 */
package com.galvivan.models.callback;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface PagedListCallback {
    void loading();
    void failed(String msg);

    void success(List<AudioItem> list, long currentPage, int totalPageCount);
}
