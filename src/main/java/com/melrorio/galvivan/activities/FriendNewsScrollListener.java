/*
 * Starts the next page of friends' news when scrolling stops at the list's end, pages remain and
 * no load is running.
 */
package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page when the list is scrolled to its end and pages remain.
 */
class FriendNewsScrollListener implements AbsListView.OnScrollListener {
    private final FriendNewsListActivity activity;

    FriendNewsScrollListener(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() 21 with last visible position 20 qualifies; currentPage 2 of totalPages 2
        // does not, and the loading flag blocks a second concurrent load.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.currentPage < activity.totalPages && !activity.loading) {
            activity.updateFooter(true, true);
            // The footer is updated before the request, and the news type decides which thread
            // runs.
            FriendNewsHandler.load(activity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
