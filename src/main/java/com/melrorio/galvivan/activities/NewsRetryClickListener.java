package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of the network error view: shows loading again and repeats the load.
 */
class NewsRetryClickListener implements View.OnClickListener {
    private final MineNewsActivity activity;

    NewsRetryClickListener(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoading();
        activity.loadData();
    }
}
