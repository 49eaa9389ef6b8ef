package com.galvivan.activities;

import android.app.Dialog;
import android.view.View;

/**
 * A tap anywhere on the first-visit recording guide closes it.
 */
class GuideDismissListener implements View.OnClickListener {
    private final RecordAudioActivity activity;
    private final Dialog dialog;

    GuideDismissListener(RecordAudioActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
