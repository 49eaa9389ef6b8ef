package com.melrorio.galvivan.activities;

/**
 * Runs 2 s after a load found no network: ends that load and shows the network error.
 */
class FollowUserListOfflineRunnable implements Runnable {
    private final FollowUserListActivity activity;

    FollowUserListOfflineRunnable(FollowUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
