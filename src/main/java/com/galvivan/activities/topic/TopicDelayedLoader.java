package com.galvivan.activities.topic;

/**
 * Runs 2 s after a load found no network: ends that load and shows the network error.
 */
class TopicDelayedLoader implements Runnable {
    private final TopicDetailsActivity activity;

    TopicDelayedLoader(TopicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
