/*
 * Callback contract with four separate results: an ActivityInfo, an AudioItem list with two ints,
 * a count, and a long id.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.AudioItem;

import java.util.List;

public interface PageCallback {
    void onItem(ActivityInfo info);
    void onItems(List<AudioItem> list, int status, int current);
    void onCount(int count);
    void onId(long id);
}
