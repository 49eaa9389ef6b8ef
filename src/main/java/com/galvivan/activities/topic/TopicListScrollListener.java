package com.galvivan.activities.topic;

import android.widget.AbsListView;

/**
 * Loads the next page when the list is scrolled to its end and pages remain.
 */
class TopicListScrollListener implements AbsListView.OnScrollListener {
    private final TopicListActivity activity;

    TopicListScrollListener(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                && activity.currentPage < activity.pageCount) {
            activity.loadTopics();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
