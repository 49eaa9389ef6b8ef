/*
 * Callback contract that delivers one of four results: an AudioItem list with two ints, an
 * ActivityInfo, an int position, or a removed long key.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.AudioItem;

import java.util.List;

public interface ItemCallback {
    void onItems(List<AudioItem> items, int back, int currentState);
    void onItem(ActivityInfo info);
    void onPosition(int pos);

    void onRemoved(long key);
}
