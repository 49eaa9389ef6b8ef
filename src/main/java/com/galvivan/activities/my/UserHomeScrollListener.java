package com.galvivan.activities.my;

import android.widget.AbsListView;

/**
 * Loads the next page of the audio or laud tab when the list is scrolled to its end and pages
 * remain.
 */
class UserHomeScrollListener implements AbsListView.OnScrollListener {
    private final UserHomePageActivity activity;

    UserHomeScrollListener(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() < view.getCount() - 1) {
            return;
        }
        if (activity.currentTab == 1 && activity.audioPage.getPage() < activity.audioPage.getTotal()) {
            activity.loadAudioPage();
        } else if (activity.currentTab == 4 && activity.laudPage.getPage() < activity.laudPage.getTotal()) {
            activity.loadLaudPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
