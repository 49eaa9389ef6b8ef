package com.melrorio.galvivan.activities;

/**
 * Runs 2 s after a load found no network: tries the load once more when the network is back,
 * otherwise ends the load and shows the network error.
 */
class DelayedLoadTask implements Runnable {
    private final FansUserListActivity activity;

    DelayedLoadTask(FansUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isLoading = false;
        if (activity.httpHelper != null && activity.httpHelper.isNetworkAvailable()) {
            activity.loadData();
        } else {
            activity.notNetWorkView();
        }
    }
}
