package com.galvivan.activities.album;

import android.widget.AbsListView;

/**
 * Loads the next page when the list is scrolled to its end and pages remain.
 */
class AlbumScrollListener implements AbsListView.OnScrollListener {
    private final AlbumListActivity activity;

    AlbumScrollListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.loadedCount < activity.totalCount) {
            activity.loadAlbums();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
