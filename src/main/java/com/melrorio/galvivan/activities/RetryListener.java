package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The album detail's network error button: shows loading and asks for the page again.
 */
class RetryListener implements View.OnClickListener {
    private AlbumDetailsActivity activity;

    RetryListener(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoadingFoot();
        activity.loadNextPage();
    }
}
