/*
 * On a click, switches the owning album list's footer to its loading state, then asks that list to
 * load albums.
 */
package com.galvivan.activities.album;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class FooterLoadListener implements View.OnClickListener {
    private final AlbumListActivity activity;

    FooterLoadListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerView.showLoading();
        activity.loadAlbums();
    }
}
