package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The network error button: shows loading and loads the hot albums again.
 */
class HotAlbumRetryListener implements View.OnClickListener {
    private HotAlbumRecommendActivity activity;

    HotAlbumRetryListener(HotAlbumRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoading();
        activity.loadHotAlbums();
    }
}
