/*
 * Starts MineNewsActivity's next page from a footer tap, putting the footer into its loading state
 * first.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class FooterClickListener implements View.OnClickListener {
    private final MineNewsActivity activity;

    FooterClickListener(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The footer changes before the request starts, so it never shows its old state during the
        // load.
        activity.loadMoreFooter.showLoadingState();
        activity.loadData();
    }
}
