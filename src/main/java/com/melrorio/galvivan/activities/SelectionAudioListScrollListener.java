package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page of audio when the list comes to rest at its last row and pages remain.
 */
class SelectionAudioListScrollListener implements AbsListView.OnScrollListener {
    private SelectionAudioListActivity activity;

    SelectionAudioListScrollListener(SelectionAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                && !activity.loading && activity.audioList.size() / SelectionAudioListLoadThread.PAGE_SIZE < activity.totalPages) {
            if (activity.footerView != null) {
                activity.footerView.showLoading();
            }
            activity.loadAudioList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
