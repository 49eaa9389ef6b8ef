package com.galvivan.activities.topic;

import android.view.View;

/**
 * Retry button of the network-error screen: shows loading and loads again.
 */
class TopicRetryListener implements View.OnClickListener {
    private final TopicDetailsActivity activity;

    TopicRetryListener(TopicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startLoadingView();
        activity.requestTopicList();
    }
}
