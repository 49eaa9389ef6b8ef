/*
 * Click listener that ends Settings_ProblemReactionActivity with finish() and does nothing else
 * first.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The back button of Settings_ProblemReactionActivity: closes the form.
 */
class BackClickListener implements View.OnClickListener {

    private final Settings_ProblemReactionActivity activity;

    BackClickListener(Settings_ProblemReactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No result is set, so a caller that started this screen for a result gets the default
        // canceled result.
        activity.finish();
    }
}
