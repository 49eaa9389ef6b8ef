package com.galvivan.activities.my;

/**
 * Runs 2 s after the audio tab could not load (no network): shows the network error on the tab.
 */
class AudioRetryRunnable implements Runnable {
    private final UserHomePageActivity activity;

    AudioRetryRunnable(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.audioLoading = false;
        activity.showNetworkError();
    }
}
