package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscribes the current user to the album (or, through path and subscribed, cancels it). The
 * handler gets MSG_SUBSCRIBE with arg1 1 (subscribed) and arg2 1 on success, 0 on failure.
 */
class SubscribeThread extends Thread {
    private AlbumDetailsActivity activity;
    private final String path;
    private final int subscribed;

    SubscribeThread(AlbumDetailsActivity activity) {
        this(activity, "album/subscribe_album", 1);
    }

    SubscribeThread(AlbumDetailsActivity activity, String path, int subscribed) {
        this.activity = activity;
        this.path = path;
        this.subscribed = subscribed;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", activity.album.getId() + "");
        boolean done = AlbumLoadThread.dataOf(new NetworkHelper(activity).request(path, params, null, null)) != null;
        activity.handler.obtainMessage(AlbumHandler.MSG_SUBSCRIBE, subscribed, done ? 1 : 0).sendToTarget();
    }
}
