package com.melrorio.galvivan.activities;

/**
 * Runs 2 s after a load found no network: ends that load and shows the network error.
 */
class FriendLikeNewsOfflineRunnable implements Runnable {
    private final FriendNewsListActivity activity;

    FriendLikeNewsOfflineRunnable(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
