package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the album's info (subscription state and counts) for the detail screen's header. The
 * handler gets MSG_ALBUM_LOADED with the album, or with null on failure.
 */
class FirstLoadThread extends Thread {
    private AlbumDetailsActivity activity;

    FirstLoadThread(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", (activity.album != null ? activity.album.getId() : 0) + "");
        JSONObject data = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/album_info", params, null, null));
        JSONObject json = data != null ? data.optJSONObject("album") : null;
        activity.handler.obtainMessage(AlbumHandler.MSG_ALBUM_LOADED, json != null ? AlbumLoadThread.toAlbum(json) : null)
                .sendToTarget();
    }
}
