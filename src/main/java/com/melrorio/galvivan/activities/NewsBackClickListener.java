/*
 * Back button of the news screen: finishes the activity.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Back button: closes the screen.
 */
class NewsBackClickListener implements View.OnClickListener {
    private final MineNewsActivity activity;

    NewsBackClickListener(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
