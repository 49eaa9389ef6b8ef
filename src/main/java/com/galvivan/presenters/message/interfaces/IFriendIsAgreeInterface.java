/*
 * View callback for friend-request loads: it receives the accumulated request list, or an error
 * code and message.
 */
package com.galvivan.presenters.message.interfaces;

import com.galvivan.bean.FriendRequest;

import java.util.List;

public interface IFriendIsAgreeInterface {

    void successDataFromHttpSocket(List<FriendRequest> friendRequestList, boolean load);

    void requestFailure(int errorCode, String msgError);
}
