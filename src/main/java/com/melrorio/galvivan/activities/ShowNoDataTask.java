package com.melrorio.galvivan.activities;

/**
 * Runs 2 s after the letters could not be loaded for want of a network: shows the no-data view.
 */
class ShowNoDataTask implements Runnable {
    private final PrivateLetterListActivity activity;

    ShowNoDataTask(PrivateLetterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNoData();
    }
}
