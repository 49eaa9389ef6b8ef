package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * A tap on the album detail list's footer loads the next page.
 */
class AlbumDetailsFooterLoadListener implements View.OnClickListener {
    private AlbumDetailsActivity activity;

    AlbumDetailsFooterLoadListener(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMoreFooter.showLoading();
        activity.loadNextPage();
    }
}
