/*
 * Callback contract that delivers a FollowedUser list with a boolean, or an error code with a
 * message.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.FollowedUser;

import java.util.List;

public interface ListStateCallback {
    void onResult(List<FollowedUser> list, boolean ok);
    void onError(int code, String msg);
}
