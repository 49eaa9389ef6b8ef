package com.galvivan.activities.live;

import android.content.Context;
import android.os.Handler;

/**
 * Live-state checks of a screen run through that screen's handler (MainPagerActivity: 555 re-runs
 * checkUnfinishedLive). release drops whatever is still queued there, so nothing runs after the
 * screen is gone.
 */
public class LiveMonitor {

    private Handler handler;

    public LiveMonitor(Context context, Handler handler) {
        this.handler = handler;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
