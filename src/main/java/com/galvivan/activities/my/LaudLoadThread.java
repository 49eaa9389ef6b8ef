package com.galvivan.activities.my;

/**
 * The liked-voices tab. The server has no request for the voices a user liked, so every page
 * arrives empty (total 0) and the tab shows its no-data view.
 */
class LaudLoadThread extends Thread {
    private final UserHomePageActivity activity;

    LaudLoadThread(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.laudPage.setTotal(0);
        activity.handler.sendEmptyMessage(UserHomeHandler.LAUD_LOADED);
    }
}
