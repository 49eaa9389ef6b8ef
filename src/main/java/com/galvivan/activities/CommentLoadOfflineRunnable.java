package com.galvivan.activities;

/**
 * Runs 2 s after comments could not be asked for (no network): the footer offers a retry.
 */
class CommentLoadOfflineRunnable implements Runnable {
    private static final int MSG_RETRY = 400;
    private final AudioPlayActivity activity;

    CommentLoadOfflineRunnable(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingMore = false;
        activity.handler.sendEmptyMessage(MSG_RETRY);
    }
}
