package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the album's next page when the list comes to rest at its last row and pages remain.
 */
class AlbumDetailsScrollListener implements AbsListView.OnScrollListener {
    private AlbumDetailsActivity activity;

    AlbumDetailsScrollListener(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                && !activity.loadingMore && activity.pageIndex < activity.totalPages) {
            activity.loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
