/*
 * Sets the row user's follow state to true, then asks the shared socket manager to make the
 * logged-in user follow that user. Only a failed call reports back, and it sets the state to false
 * again. Success and loading change nothing, so the early true value stays.
 */
package com.galvivan.activities.message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Follows the user of a recommended row. The row already shows "followed"; the user's follow state
 * is set when the request is sent.
 */
class JoinCircleThread extends Thread {
    private final FindFriendActivity.RecommendHolder holder;

    JoinCircleThread(FindFriendActivity.RecommendHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Users user = holder.getUser();
        // Set before the request, so the state is already true while the request is pending.
        user.setFollow_state(true);
        SocketManager.getInstance(AppApplication.appContext).follow(AppApplication.currentUser.getUserId(),
                user.getUserId(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                    }

                    @Override
                    public void failed(int code) {
                        user.setFollow_state(false);
                    }
                });
    }
}
