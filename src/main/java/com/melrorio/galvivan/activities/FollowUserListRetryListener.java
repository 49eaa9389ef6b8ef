package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of the network error view: shows loading again and repeats the load.
 */
class FollowUserListRetryListener implements View.OnClickListener {
    private final FollowUserListActivity activity;

    FollowUserListRetryListener(FollowUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.loadUsers();
    }
}
