package com.melrorio.galvivan.activities;

/**
 * Runs 2 s after a load found no network: tries the load once more when the network is back,
 * otherwise ends the load and shows the network error.
 */
class NewsDelayedLoadTask implements Runnable {
    private final MineNewsActivity activity;

    NewsDelayedLoadTask(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        if (activity.userSession != null && activity.userSession.isNetworkAvailable()) {
            activity.loadData();
        } else {
            activity.showNetworkError();
        }
    }
}
