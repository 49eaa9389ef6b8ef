/*
 * Applies a loader's result on this handler's thread, so the topic list and its views change from
 * one thread only.
 */
package com.galvivan.activities.topic;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Results of TopicLoaderThread: LOADED appends tempsList to the list, FAILED undoes the page step
 * and shows the network error.
 */
class TopicHandler extends Handler {
    static final int LOADED = 200;
    static final int FAILED = 400;
    private final TopicDetailsActivity activity;

    TopicHandler(TopicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message ends the current load, so another page can be requested.
        activity.loading = false;
        switch (msg.what) {
        case LOADED:
            ((TextView) activity.findViewById(R.id.tv_topicname)).setText(activity.topicName);
            // Copying and clearing under tempsList's lock moves each batch once. The batch is
            // appended, so earlier pages stay in topicsList.
            synchronized (activity.tempsList) {
                activity.topicsList.addAll(activity.tempsList);
                activity.tempsList.clear();
            }
            if (activity.topicsList.isEmpty()) {
                activity.setNoDataView();
            } else {
                activity.contentLayout.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
                activity.updateFooter(true, true);
            }
            break;
        case FAILED:
            // A retry then asks for the same page number that just failed.
            activity.currentPage--;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
