package com.melrorio.galvivan.activities;

/**
 * Retries the album detail's first load, while the screen is open.
 */
class AlbumDetailsDelayedLoadTask implements Runnable {
    private AlbumDetailsActivity activity;

    AlbumDetailsDelayedLoadTask(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.networkUtil != null) {
            activity.startFirstLoad();
        }
    }
}
