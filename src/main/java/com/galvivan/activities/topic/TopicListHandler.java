/*
 * Applies TopicListLoadThread's results on this handler's thread, where the topics list and views
 * are changed.
 */
package com.galvivan.activities.topic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of TopicListLoadThread: LOADED appends pendingItems to the list, FAILED undoes the page
 * step and shows the network error.
 */
class TopicListHandler extends Handler {
    static final int LOADED = 200;
    static final int FAILED = 400;
    private final TopicListActivity activity;

    TopicListHandler(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each message clears isLoading so the footer or a retry can start another load.
        activity.isLoading = false;
        switch (msg.what) {
        case LOADED:
            // The loader fills pendingItems under this same lock, so each batch moves whole; for
            // example, two pages of 10 leave 20 topics.
            synchronized (activity.pendingItems) {
                activity.topics.addAll(activity.pendingItems);
                activity.pendingItems.clear();
            }
            // Empty only while no page has brought a topic.
            if (activity.topics.isEmpty()) {
                activity.setNoDataView();
            } else {
                activity.spareLayout.setVisibility(View.GONE);
                activity.topicList.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
                activity.updateFooter(true, true);
            }
            break;
        case FAILED:
            activity.currentPage--;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
