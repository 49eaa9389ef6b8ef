package com.galvivan.activities.my;

/**
 * Runs 2 s after the laud tab could not load (no network): shows the network error on the tab.
 */
class LaudRetryRunnable implements Runnable {
    private final UserHomePageActivity activity;

    LaudRetryRunnable(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.laudLoading = false;
        activity.showNetworkError();
    }
}
