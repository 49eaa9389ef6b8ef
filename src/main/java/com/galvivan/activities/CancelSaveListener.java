package com.galvivan.activities;

import android.view.View;

/**
 * Cancel in the leave dialog: closes the dialog and stays on the recording.
 */
class CancelSaveListener implements View.OnClickListener {
    private final RecordAudioActivity activity;

    CancelSaveListener(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.savePopup.dismiss();
    }
}
