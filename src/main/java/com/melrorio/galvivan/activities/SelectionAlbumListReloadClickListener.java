package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The network error button: shows loading and loads the album list again.
 */
class SelectionAlbumListReloadClickListener implements View.OnClickListener {
    private SelectionAlbumListActivity activity;

    SelectionAlbumListReloadClickListener(SelectionAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.loadAlbumList();
    }
}
