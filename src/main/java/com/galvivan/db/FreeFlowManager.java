package com.galvivan.db;

import android.content.Context;

/**
 * The free-data subscription kept by FreeFlowDao ("freeflow"), under the names the "mine" screen
 * uses.
 */
public class FreeFlowManager {
    private FreeFlowDao freeFlowDao;

    public FreeFlowManager(Context context) {
        freeFlowDao = new FreeFlowDao(context);
    }

    /**
     * The stored subscription, or null.
     */
    public FreeFlowMessage getFreeFlowMessage() {
        return freeFlowDao.getLastSubscribeMessage();
    }

    public void clear() {
        freeFlowDao.clearAllFreeFlowMessage();
    }
}
