/*
 * Requests the first page of hot albums on a worker thread and posts the result to
 * HotAlbumRecommendActivity's handler. AlbumLoadThread.dataOf yields the data object, or null for
 * a failed request. Each list entry is converted with AlbumLoadThread.toAlbum.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the first page of hot albums. The handler gets MSG_LOADED with the albums, or
 * MSG_LOAD_FAILED.
 */
class HotAlbumLoadThread extends Thread {
    private HotAlbumRecommendActivity activity;

    HotAlbumLoadThread(HotAlbumRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("page", activity.firstPage + "");
        // Each run builds its own NetworkHelper on the activity rather than reusing a shared one.
        JSONObject data = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/hot_album_list", params, null, null));
        // A null data object is the only case that sends MSG_LOAD_FAILED.
        if (data == null) {
            activity.handler.sendEmptyMessage(HotAlbumHandler.MSG_LOAD_FAILED);
            return;
        }
        ArrayList<Album> albums = new ArrayList<Album>();
        JSONArray list = data.optJSONArray("list");
        // A missing list still sends MSG_LOADED with an empty list, which the handler shows as the
        // no-album view.
        for (int i = 0; list != null && i < list.length(); i++) {
            albums.add(AlbumLoadThread.toAlbum(list.optJSONObject(i)));
        }
        activity.handler.obtainMessage(HotAlbumHandler.MSG_LOADED, albums).sendToTarget();
    }
}
