package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of the network error view: shows loading again and repeats the load.
 */
class FriendNewsRetryListener implements View.OnClickListener {
    private final FriendNewsListActivity activity;

    FriendNewsRetryListener(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        FriendNewsHandler.load(activity);
    }
}
