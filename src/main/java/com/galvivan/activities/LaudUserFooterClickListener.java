package com.galvivan.activities;

import android.view.View;

/**
 * Footer tap: shows the footer loading and asks for the next page again.
 */
class LaudUserFooterClickListener implements View.OnClickListener {
    private final PlayAudio_LaudUserListActivity activity;

    LaudUserFooterClickListener(PlayAudio_LaudUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerLoader.showLoading();
        activity.loadUsers();
    }
}
