package com.melrorio.galvivan.activities;

/**
 * Tries loading the hot keywords again; posted while there is no network.
 */
class DelayedStartTask implements Runnable {

    private final SearchActivity activity;

    DelayedStartTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchHotKeywords();
    }
}
