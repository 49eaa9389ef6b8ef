/*
 * Callback that delivers a UserInfo page with two int values, plus a separate count.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface PagedCallback {
    void onPage(List<UserInfo> list, int status, int current);
    void onCount(int count);
}
