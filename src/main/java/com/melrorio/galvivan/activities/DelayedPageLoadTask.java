package com.melrorio.galvivan.activities;

/**
 * Without network the page request ends here: the load flag clears and the error view shows.
 */
class DelayedPageLoadTask implements Runnable {
    private AlbumDetailsActivity activity;

    DelayedPageLoadTask(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingMore = false;
        activity.showNetworkError();
    }
}
