/*
 * Reports loading, then the loaded users or an error text.
 */
package com.galvivan.presenters.group.callback;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface FriendListCallback {

    void loading();

    void success(List<UserInfo> users);

    void failed(String error);
}
