/*
 * Puts the comments footer back into its loading look before asking again, so the retry shows at
 * once.
 */
package com.galvivan.activities;

import android.view.View;

/**
 * Footer retry: asks for the comments page again.
 */
class FooterRetryListener implements View.OnClickListener {
    private final AudioPlayActivity activity;

    FooterRetryListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerView.showLoading();
        activity.loadMoreComments();
    }
}
