/*
 * Makes the footer a load-more button: a tap switches it to its loading look and asks the activity
 * for the next page.
 */
package com.galvivan.activities.topic;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class TopicListLoadMoreListener implements View.OnClickListener {
    private final TopicListActivity activity;

    TopicListLoadMoreListener(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMoreFooter.showLoading();
        activity.loadTopics();
    }
}
