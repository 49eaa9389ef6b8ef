package com.melrorio.galvivan.activities;

/**
 * Tries the search of the current tab again; posted while there is no network.
 */
class DelayedSearchTask implements Runnable {

    private final SearchActivity activity;

    DelayedSearchTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startSearchRequest(activity.currentSearchTab);
    }
}
