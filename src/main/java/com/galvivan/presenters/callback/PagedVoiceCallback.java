/*
 * Receives a paged audio load: a loading signal, one page of items with the overall total, a
 * failure code string, or a boolean update flag.
 */
package com.galvivan.presenters.callback;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface PagedVoiceCallback {
    public void loading();

    public void success(List<AudioItem> configs, int total);

    public void failed(String code);

    public void update(boolean is_true);
}
