package com.melrorio.galvivan.activities;

/**
 * Without network the album load ends here: the load flag clears and the error state shows.
 */
class SelectionAlbumListNoNetworkRunnable implements Runnable {
    private SelectionAlbumListActivity activity;

    SelectionAlbumListNoNetworkRunnable(SelectionAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
