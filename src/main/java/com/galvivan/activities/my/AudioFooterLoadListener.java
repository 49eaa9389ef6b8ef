/*
 * Footer tap handler: switches the footer to its loading look before asking AudioListActivity for
 * the next page.
 */
package com.galvivan.activities.my;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class AudioFooterLoadListener implements View.OnClickListener {
    private final AudioListActivity activity;

    AudioFooterLoadListener(AudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerView.showLoading();
        activity.loadAudios();
    }
}
