package com.galvivan.activities.my;

import android.view.View;

/**
 * Retry button of the network-error screen: shows loading and loads again.
 */
class AudioNetworkRetryListener implements View.OnClickListener {
    private final AudioListActivity activity;

    AudioNetworkRetryListener(AudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.loadAudios();
    }
}
