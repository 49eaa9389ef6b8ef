package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * A tap on the footer loads the next page of albums.
 */
class SelectionAlbumListFooterClickListener implements View.OnClickListener {
    private SelectionAlbumListActivity activity;

    SelectionAlbumListFooterClickListener(SelectionAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerView.showLoading();
        activity.loadAlbumList();
    }
}
