/*
 * Fetches one page of selected albums on a background thread for SelectionAlbumListHandler. The
 * answer goes through AlbumLoadThread.dataOf, whose null result means error, and each list item
 * through AlbumLoadThread.toAlbum.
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
 * Loads page currentPage of the selected albums. The handler gets msgLoadSuccess with the albums
 * and the page count as arg1, or msgLoadError.
 */
class SelectionAlbumListLoadThread extends Thread {
    private SelectionAlbumListActivity activity;

    SelectionAlbumListLoadThread(SelectionAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        // currentPage is read when the thread runs, so the activity sets it before starting; the
        // handler steps it back after an error.
        params.put("page", activity.currentPage + "");
        params.put("per_page", activity.pageSize + "");
        // A new NetworkHelper is made for each load.
        NetworkHelper networkHelper = new NetworkHelper(activity);
        JSONObject data = AlbumLoadThread.dataOf(networkHelper.request("album/selection_album_list", params, null, null));
        if (data == null) {
            activity.handler.sendEmptyMessage(SelectionAlbumListHandler.MSG_LOAD_ERROR);
            return;
        }
        ArrayList<Album> albums = new ArrayList<Album>();
        JSONArray list = data.optJSONArray("list");
        // A missing list gives an empty album list, which still counts as success.
        for (int i = 0; list != null && i < list.length(); i++) {
            albums.add(AlbumLoadThread.toAlbum(list.optJSONObject(i)));
        }
        // A missing page_count gives arg1 0, so totalPages becomes 0 and the scroll listener's
        // currentPage < totalPages check stops further loads.
        activity.handler.obtainMessage(SelectionAlbumListHandler.MSG_LOAD_SUCCESS, data.optInt("page_count"), 0, albums)
                .sendToTarget();
    }
}
