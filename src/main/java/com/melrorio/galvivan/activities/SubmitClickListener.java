/*
 * The click goes straight to the activity's submitProblem, and the clicked view is not read.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The submit button of Settings_ProblemReactionActivity.
 */
class SubmitClickListener implements View.OnClickListener {

    private final Settings_ProblemReactionActivity activity;

    SubmitClickListener(Settings_ProblemReactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitProblem();
    }
}
