package com.galvivan.activities.topic;

/**
 * Runs 2 s after a load found no network: ends that load and shows the network error.
 */
class TopicListRetryRunnable implements Runnable {
    private final TopicListActivity activity;

    TopicListRetryRunnable(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isLoading = false;
        activity.notNetWorkView();
    }
}
