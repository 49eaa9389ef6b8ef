package com.galvivan.activities.my;

import com.galvivan.application.AppApplication;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Follows (flag 0) or unfollows (flag 1) the page's user. The page has already shown the change.
 */
class FollowThread extends Thread {
    private final UserHomePageActivity activity;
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
            }

            @Override
            public void failed(int code) {
            }
        };
        long userId = AppApplication.currentUser.getUserId();
        if (flag == 0) {
            SocketManager.getInstance(activity).follow(userId, activity.user.getId(), callback);
        } else {
            SocketManager.getInstance(activity).unFollow(userId, activity.user.getId(), callback);
        }
    }
}
