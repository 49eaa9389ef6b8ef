/*
 * Display callback for an int count and an ActivityInfo result list.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.ActivityInfo;

import java.util.List;

public interface SearchCallback {
    void showCount(int count);
    void showResults(List<ActivityInfo> items);
}
