package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Cancels the current user's subscription to the album. The handler gets MSG_SUBSCRIBE with arg1
 * 0 and arg2 1 on success, 0 on failure.
 */
class UnsubscribeThread extends Thread {
    private AlbumDetailsActivity activity;

    UnsubscribeThread(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", activity.album.getId() + "");
        boolean done = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/cancel_subscribe_album", params, null, null)) != null;
        activity.handler.obtainMessage(AlbumHandler.MSG_SUBSCRIBE, 0, done ? 1 : 0).sendToTarget();
    }
}
