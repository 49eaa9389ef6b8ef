/*
 * Drives paging from scroll events: onScroll records how far the view reaches, and once scrolling
 * settles, onScrollStateChanged starts the next load.
 */
package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page when scrolling stops past loadCount and pages remain.
 */
class FansScrollListener implements AbsListView.OnScrollListener {
    private final FansUserListActivity activity;
    private int lastItem;

    FansScrollListener(FansUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // All four must hold; e.g. with loadCount 20, rows through position 20 visible (lastItem
        // 21), currentPage 1, pageCount 3 and no load running, a load starts.
        if (scrollState == SCROLL_STATE_IDLE && lastItem > activity.loadCount
                && activity.currentPage < activity.pageCount && !activity.isLoading) {
            activity.updateFooter(true, true);
            activity.loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the position of the last visible row.
        lastItem = firstVisibleItem + visibleItemCount;
    }
}
