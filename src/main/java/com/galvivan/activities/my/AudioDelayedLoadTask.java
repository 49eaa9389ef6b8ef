package com.galvivan.activities.my;

/**
 * Runs 2 s after a load found no network: ends that load and shows the network error.
 */
class AudioDelayedLoadTask implements Runnable {
    private final AudioListActivity activity;

    AudioDelayedLoadTask(AudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
