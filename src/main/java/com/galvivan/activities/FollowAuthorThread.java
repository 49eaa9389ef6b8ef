/*
 * Sends the follow or unfollow request for the author of activity.audio on its own thread, in the
 * current user's name. The callback's three methods are empty, so the reply is not read and
 * neither success nor failure changes anything on screen.
 */
package com.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Follows (0) or unfollows (1) the audio's author. The page has already shown the change.
 */
class FollowAuthorThread extends Thread {
    private final AudioPlayActivity activity;
    private final int state;

    FollowAuthorThread(AudioPlayActivity activity, int state) {
        this.activity = activity;
        this.state = state;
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
        // Any state other than 0 unfollows, so both 1 and 2 would send unFollow.
        if (state == 0) {
            SocketManager.getInstance(activity).follow(userId, activity.audio.getUserId(), callback);
        } else {
            SocketManager.getInstance(activity).unFollow(userId, activity.audio.getUserId(), callback);
        }
    }
}
