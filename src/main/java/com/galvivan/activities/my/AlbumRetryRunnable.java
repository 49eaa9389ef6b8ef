package com.galvivan.activities.my;

/**
 * Runs 2 s after the album tab could not load (no network): shows the network error on the tab.
 */
class AlbumRetryRunnable implements Runnable {
    private final UserHomePageActivity activity;

    AlbumRetryRunnable(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNetworkError();
    }
}
