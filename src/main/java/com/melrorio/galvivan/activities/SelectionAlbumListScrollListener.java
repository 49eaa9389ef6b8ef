package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page of albums when the list comes to rest at its last row and pages remain.
 */
class SelectionAlbumListScrollListener implements AbsListView.OnScrollListener {
    private SelectionAlbumListActivity activity;

    SelectionAlbumListScrollListener(SelectionAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                && !activity.loading && activity.currentPage < activity.totalPages) {
            if (activity.footerView != null) {
                activity.footerView.showLoading();
            }
            activity.loadAlbumList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
