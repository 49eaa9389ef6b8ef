package com.galvivan.activities.album;

/**
 * Runs 2 s after a load found no network: ends that load and shows the network error.
 */
class DelayedLoadTask implements Runnable {
    private final AlbumListActivity activity;

    DelayedLoadTask(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
