package com.galvivan.activities;

import android.view.View;

import com.melrorio.galvivan.R;

/**
 * "Leave anyway" in the leave dialog: throws the recording away and closes the page.
 */
class GoOnBackListener implements View.OnClickListener {
    private final RecordAudioActivity activity;

    GoOnBackListener(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.savePopup.dismiss();
        activity.deleteRecordedFiles();
        activity.finish();
        activity.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
    }
}
