package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page when scrolling stops past loadThreshold at the end of the list and pages
 * remain.
 */
class NewsScrollListener implements AbsListView.OnScrollListener {
    private final MineNewsActivity activity;

    NewsScrollListener(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && view.getLastVisiblePosition() > activity.loadThreshold
                && activity.currentPage < activity.totalCount && !activity.loading) {
            activity.updateFooter(true, true);
            activity.loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
