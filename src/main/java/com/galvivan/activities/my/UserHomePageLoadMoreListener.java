package com.galvivan.activities.my;

import android.view.View;

/**
 * Footer tap: loads the next page of the current tab (audio or lauds; the other tabs load in one
 * page).
 */
class UserHomePageLoadMoreListener implements View.OnClickListener {
    private final UserHomePageActivity activity;

    UserHomePageLoadMoreListener(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMoreFooter.showLoading();
        if (activity.currentTab == 1) {
            activity.loadAudioPage();
        } else if (activity.currentTab == 4) {
            activity.loadLaudPage();
        }
    }
}
