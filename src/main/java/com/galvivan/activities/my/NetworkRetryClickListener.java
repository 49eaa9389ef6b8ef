/*
 * Retries whichever tab is current: it first switches the page to its loading footer, then starts
 * that tab's page load, with tabs 1 to 4 being audio, album, circle and laud.
 */
package com.galvivan.activities.my;

import android.view.View;

/**
 * Retry button of the network-error view: loads the current tab again.
 */
class NetworkRetryClickListener implements View.OnClickListener {
    private final UserHomePageActivity activity;

    NetworkRetryClickListener(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoadingFoot();
        switch (activity.currentTab) {
        case 1:
            activity.loadAudioPage();
            break;
        case 2:
            activity.loadAlbumPage();
            break;
        case 3:
            activity.loadCirclePage();
            break;
        case 4:
            activity.loadLaudPage();
            break;
        // A currentTab outside 1 to 4 starts no load and leaves only the loading footer showing.
        default:
            break;
        }
    }
}
