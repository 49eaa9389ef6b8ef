/*
 * Callback that delivers a UserInfo list with page and total ints, or an error code.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface PagedListCallback {
    void onPage(List<UserInfo> list, int page, int total);
    void onError(int code);
}
