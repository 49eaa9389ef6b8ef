package com.melrorio.galvivan.activities;

/**
 * Without network the audio load ends here: the load flag clears and the error state shows.
 */
class SelectionAudioListNoNetworkRunnable implements Runnable {
    private SelectionAudioListActivity activity;

    SelectionAudioListNoNetworkRunnable(SelectionAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.notNetWorkView();
    }
}
