package com.galvivan.activities.album;

import android.view.View;

/**
 * Retry button of the network-error screen: shows loading and loads again.
 */
class NetworkRetryListener implements View.OnClickListener {
    private final AlbumListActivity activity;

    NetworkRetryListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.loadAlbums();
    }
}
