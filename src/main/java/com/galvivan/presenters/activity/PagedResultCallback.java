/*
 * Display callback that takes an ActivityInfo list and, separately, an int total.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.ActivityInfo;

import java.util.List;

public interface PagedResultCallback {
    void showItems(List<ActivityInfo> items);
    void showTotal(int total);
}
