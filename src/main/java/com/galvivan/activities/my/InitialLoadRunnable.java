package com.galvivan.activities.my;

/**
 * Runs 2 s after the profile could not be asked for (no network) and asks again.
 */
class InitialLoadRunnable implements Runnable {
    private final UserHomePageActivity activity;

    InitialLoadRunnable(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new ProfileLoadThread(activity).start();
    }
}
