package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscribes the current user to the album. The handler gets MSG_SUBSCRIBE with arg1 1 and arg2 1
 * on success, 0 on failure.
 */
class SubscribeThread extends Thread {
    private AlbumDetailsActivity activity;

    SubscribeThread(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", activity.album.getId() + "");
        boolean done = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/subscribe_album", params, null, null)) != null;
        activity.handler.obtainMessage(AlbumHandler.MSG_SUBSCRIBE, 1, done ? 1 : 0).sendToTarget();
    }
}
