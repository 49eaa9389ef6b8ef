/*
 * Applies LoadNewsThread's results on the UI thread: a loaded page is merged into the shown list,
 * or an empty first page shows the no-data view; a failure shows the network error. Both branches
 * clear the loading flag that NewsScrollListener checks before loading more.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of LoadNewsThread: LOADED moves pendingItems into the list (or shows the no-data view
 * when the first page is empty), LOAD_FAILED shows the network error.
 */
class MineNewsHandler extends Handler {
    /**
     * Codes sent by LoadNewsThread; 200 and 201 only need to differ from each other within this
     * handler.
     */
    static final int LOADED = 200;
    static final int LOAD_FAILED = 201;
    private final MineNewsActivity activity;

    MineNewsHandler(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case LOADED:
            activity.loading = false;
            // Only an empty first page means no data; an empty later page still takes the merge
            // path and leaves the list as it is.
            if (activity.currentPage == 1 && activity.pendingItems.isEmpty()) {
                activity.updateFooter(false, false);
                activity.showNoData();
                break;
            }
            // Removes the loading or error views from the state area before the list is shown.
            activity.contentLayout.removeAllViews();
            activity.contentLayout.setVisibility(View.GONE);
            activity.newsList.setVisibility(View.VISIBLE);
            activity.newsItems.addAll(activity.pendingItems);
            activity.pendingItems.clear();
            activity.newsAdapter.notifyDataSetChanged();
            activity.updateFooter(true, false);
            break;
        case LOAD_FAILED:
            activity.loading = false;
            activity.showNetworkError();
            break;
        default:
            break;
        }
    }
}
