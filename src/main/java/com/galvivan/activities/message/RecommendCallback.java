package com.galvivan.activities.message;

/**
 * Task on the shared executor: asks for the recommended users; the result comes back to the
 * screen's handler.
 */
class RecommendCallback implements Runnable {
    private final FindFriendActivity activity;

    RecommendCallback(FindFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestRecommend(activity.handler);
    }
}
