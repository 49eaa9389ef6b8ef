/*
 * Starts FollowUserListActivity's next page when scrolling stops with the list's end in view,
 * pages remain and no load is running.
 */
package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page when the list is scrolled to its end and pages remain.
 */
class FollowUserListScrollListener implements AbsListView.OnScrollListener {
    private final FollowUserListActivity activity;

    FollowUserListScrollListener(FollowUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With getCount() 21, a last visible position of 20 qualifies; currentPage 3 of totalPages
        // 3 does not, and the loading flag keeps a running load from being started twice.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.currentPage < activity.totalPages && !activity.loading) {
            activity.updateFooter(true, true);
            activity.loadUsers();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
