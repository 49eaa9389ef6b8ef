package com.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page of comments when the list is scrolled to its end and pages remain.
 */
class CommentScrollListener implements AbsListView.OnScrollListener {
    private final AudioPlayActivity activity;

    CommentScrollListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.loadedPage < activity.totalPages) {
            activity.loadMoreComments();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
