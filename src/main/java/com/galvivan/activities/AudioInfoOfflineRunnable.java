package com.galvivan.activities;

/**
 * Runs 1 s after the details could not be asked for (no network): shows the network error.
 */
class AudioInfoOfflineRunnable implements Runnable {
    private static final int MSG_TOAST = 11;
    private final AudioPlayActivity activity;

    AudioInfoOfflineRunnable(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.obtainMessage(MSG_TOAST, "网络连接失败").sendToTarget();
    }
}
