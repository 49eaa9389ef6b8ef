package com.galvivan.activities.topic;

import android.view.View;

/**
 * Retry button of the network-error screen: shows loading and loads again.
 */
class TopicListRetryClickListener implements View.OnClickListener {
    private final TopicListActivity activity;

    TopicListRetryClickListener(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.loadTopics();
    }
}
