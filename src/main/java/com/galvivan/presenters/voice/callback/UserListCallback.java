/*
 * Callbacks for a user list load: start, users, or error text.
 */
package com.galvivan.presenters.voice.callback;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface UserListCallback {

    void loading();

    void success(List<UserInfo> users);

    void failed(String error);
}
