package com.galvivan.activities.my;

import android.widget.AbsListView;

/**
 * Loads the next page when the list is scrolled to its end and pages remain.
 */
class AudioScrollListener implements AbsListView.OnScrollListener {
    private final AudioListActivity activity;

    AudioScrollListener(AudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.loadedCount < activity.totalCount) {
            activity.loadAudios();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
