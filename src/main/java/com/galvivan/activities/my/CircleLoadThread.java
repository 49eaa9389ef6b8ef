package com.galvivan.activities.my;

import com.galvivan.activities.CircleListLoadThread;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.GroupInfo;

import java.util.ArrayList;

/**
 * Loads the circles of the page's user and hands them to the handler in obj
 * (UserHomeHandler.CIRCLE_LOADED or CIRCLE_FAILED). The server lists circles only for the
 * logged-in user, so another user's page gets an empty list.
 */
class CircleLoadThread extends CircleListLoadThread {
    private final UserHomePageActivity activity;

    CircleLoadThread(UserHomePageActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void run() {
        long userId = AppApplication.currentUser.getUserId();
        if (activity.user.getId() != userId) {
            onLoaded(new ArrayList<GroupInfo>());
            return;
        }
        load(userId);
    }

    @Override
    protected void onLoaded(ArrayList<GroupInfo> groups) {
        activity.handler.obtainMessage(UserHomeHandler.CIRCLE_LOADED, groups).sendToTarget();
    }

    @Override
    protected void onFailed() {
        activity.handler.sendEmptyMessage(UserHomeHandler.CIRCLE_FAILED);
    }
}
