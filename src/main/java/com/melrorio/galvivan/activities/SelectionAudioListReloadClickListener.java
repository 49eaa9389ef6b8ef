package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The network error button: shows loading and loads the audio list again.
 */
class SelectionAudioListReloadClickListener implements View.OnClickListener {
    private SelectionAudioListActivity activity;

    SelectionAudioListReloadClickListener(SelectionAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.loadAudioList();
    }
}
