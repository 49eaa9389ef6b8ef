/*
 * Makes the footer a load-more button: a tap switches it to its loading look and asks the activity
 * for the next page.
 */
package com.galvivan.activities.topic;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class TopicFooterListener implements View.OnClickListener {
    private final TopicDetailsActivity activity;

    TopicFooterListener(TopicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footerView.showLoading();
        activity.requestTopicList();
    }
}
