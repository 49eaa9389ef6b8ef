package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * A tap on the footer loads the next page of audio.
 */
class SelectionAudioListFooterClickListener implements View.OnClickListener {
    private SelectionAudioListActivity activity;

    SelectionAudioListFooterClickListener(SelectionAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerView.showLoading();
        activity.loadAudioList();
    }
}
