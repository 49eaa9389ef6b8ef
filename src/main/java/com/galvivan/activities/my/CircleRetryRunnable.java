package com.galvivan.activities.my;

/**
 * Runs 2 s after the circle tab could not load (no network): shows the network error on the tab.
 */
class CircleRetryRunnable implements Runnable {
    private final UserHomePageActivity activity;

    CircleRetryRunnable(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNetworkError();
    }
}
