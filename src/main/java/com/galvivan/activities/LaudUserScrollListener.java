package com.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page when the list is scrolled to its end and pages remain.
 */
class LaudUserScrollListener implements AbsListView.OnScrollListener {
    private final PlayAudio_LaudUserListActivity activity;

    LaudUserScrollListener(PlayAudio_LaudUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.page < activity.total) {
            activity.loadUsers();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
