/*
 * Receives a user load: a loading signal, then the user list or a failure code string.
 */
package com.galvivan.presenters.callback;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface UserListCallback {
    public void loading();

    public void success(List<UserInfo> users);

    public void failed(String code);
}
