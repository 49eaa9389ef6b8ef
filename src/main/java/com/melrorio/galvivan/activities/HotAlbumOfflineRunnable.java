package com.melrorio.galvivan.activities;

/**
 * Without network the hot album load ends with the network error view.
 */
class HotAlbumOfflineRunnable implements Runnable {
    private HotAlbumRecommendActivity activity;

    HotAlbumOfflineRunnable(HotAlbumRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNetworkError();
    }
}
