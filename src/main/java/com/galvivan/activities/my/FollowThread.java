/*
 * Sends a follow or an unfollow for activity.user from the current user, on a thread of its own,
 * and checks the reply. The response is parsed as the response type that matches flag. A missing
 * or non-200 state, an unreadable reply, or a failed send all end in activity.followRefused, while
 * success does nothing more.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.user.resp.FollowUserResp;
import Jjd.messagePush.vo.user.resp.UnFollowUserResp;

import com.galvivan.application.AppApplication;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * Follows (flag 0) or unfollows (flag 1) the page's user. The page has already shown the change;
 * a refusal or failure hands it back to the page, which reverts it.
 */
class FollowThread extends Thread {
    private final UserHomePageActivity activity;
    /**
     * 0 follows; any other value unfollows.
     */
    private final int flag;

    FollowThread(UserHomePageActivity activity, int flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        OnMinaCallBackInterface callback = new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                try {
                    Long state;
                    String refusal;
                    if (flag == 0) {
                        FollowUserResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), FollowUserResp.class);
                        state = resp.state;
                        refusal = resp.msg;
                    } else {
                        UnFollowUserResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UnFollowUserResp.class);
                        state = resp.state;
                        refusal = resp.msg;
                    }
                    // state is a boxed Long, so null is tested before the comparison unboxes it.
                    if (state == null || state != 200L) {
                        activity.followRefused(refusal);
                    }
                } catch (IOException e) {
                    // An unreadable reply counts as a failure and gets a generic message.
                    activity.followRefused("操作失败");
                }
            }

            @Override
            public void failed(int code) {
                activity.followRefused("操作失败");
            }
        };
        // The sender is currentUser, and the target is the id of the page's user.
        long userId = AppApplication.currentUser.getUserId();
        if (flag == 0) {
            SocketManager.getInstance(activity).follow(userId, activity.user.getId(), callback);
        } else {
            SocketManager.getInstance(activity).unFollow(userId, activity.user.getId(), callback);
        }
    }
}
