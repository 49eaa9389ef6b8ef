/*
 * Receives a friend list request's states: loading, the Users list, or a failure message.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.Users;

import java.util.List;

public interface PVGetFriendListInterface {

    void loading();

    void success(List<Users> friendList);

    void failed(String message);

}
