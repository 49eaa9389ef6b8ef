package com.galvivan.activities;

import android.view.View;

import com.galvivan.customview.dialog.ConfirmDialog;

/**
 * Confirms the search again for local audio: the list is read anew from the media store, and an
 * empty result shows the no-data view.
 */
class RefreshConfirmListener implements View.OnClickListener {
    private final NativeAudioShowActivity activity;
    private final ConfirmDialog dialog;

    RefreshConfirmListener(NativeAudioShowActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.showLoading();
        activity.matchedAudios.clear();
        activity.loadAudioFiles();
        if (activity.allAudios.isEmpty()) {
            activity.showNoData();
        }
    }
}
