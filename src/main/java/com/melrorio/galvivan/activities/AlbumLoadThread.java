/*
 * Fetches the current user's albums from album/user_album_list on a worker thread and turns each
 * entry of the reply's data list into an Album with toAlbum. The constructor that was called
 * decides the target. The collect screen receives the Album list. The manage screen receives
 * AlbumItem copies and has currentAlbum filled from data's album object. Each screen's handler
 * gets its own failure message. The static dataOf is also how the add and delete threads judge
 * their replies.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.entity.AlbumItem;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the current user's albums, for the collect-to-album screen (as Albums) or the album
 * manage screen (as AlbumItems, with the user's own album as its header). The result goes to the
 * screen's handler.
 */
class AlbumLoadThread extends Thread {
    /**
     * Only one of these is set, by whichever constructor was called; run() tests collectActivity
     * and otherwise uses manageActivity.
     */
    private PlayAudio_CollectAudioToAlbumActivity collectActivity;
    private MineCollectManageActivity manageActivity;

    AlbumLoadThread(PlayAudio_CollectAudioToAlbumActivity activity) {
        this.collectActivity = activity;
    }

    AlbumLoadThread(MineCollectManageActivity activity) {
        this.manageActivity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        // currentUser is dereferenced here, so it has to be set before the thread starts.
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        JSONObject data = null;
        if (collectActivity != null) {
            data = request(new NetworkHelper(collectActivity), params);
            if (data == null) {
                collectActivity.handler.sendEmptyMessage(CollectAlbumHandler.MSG_LOAD_FAILED);
                return;
            }
            ArrayList<Album> albums = new ArrayList<Album>();
            JSONArray list = data.optJSONArray("list");
            // A reply without a list yields an empty list, not a failure. A non-object entry comes
            // back from optJSONObject as null, and toAlbum turns it into a blank Album.
            for (int i = 0; list != null && i < list.length(); i++) {
                albums.add(toAlbum(list.optJSONObject(i)));
            }
            collectActivity.handler.obtainMessage(CollectAlbumHandler.MSG_LOADED, albums).sendToTarget();
        } else {
            data = request(new NetworkHelper(manageActivity), params);
            if (data == null) {
                manageActivity.handler.sendEmptyMessage(MineCollectHandler.MSG_LOAD_ERROR);
                return;
            }
            ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
            JSONArray list = data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                Album album = toAlbum(list.optJSONObject(i));
                // Each Album is copied field by field into an AlbumItem, the type the manage
                // screen's list holds.
                AlbumItem item = new AlbumItem();
                item.setAlbumId(album.getId());
                item.setName(album.getName());
                item.setCover(album.getCover());
                item.setSign(album.getSign());
                item.setUserId(album.getUserId());
                item.setAudioNum(album.getAudioNum());
                item.setSubscribeNum(album.getSubscribeNum());
                items.add(item);
            }
            JSONObject own = data.optJSONObject("album");
            if (own != null) {
                // Set before MSG_LOADED is sent, so the handler sees it; when the reply has no
                // album object, the earlier value stays.
                manageActivity.currentAlbum = toAlbum(own);
            }
            manageActivity.handler.obtainMessage(MineCollectHandler.MSG_LOADED, items).sendToTarget();
        }
    }

    /**
     * The "data" object of a reply whose code is 200, or null.
     */
    static JSONObject request(NetworkHelper networkHelper, Map<String, String> params) {
        String body = networkHelper.request("album/user_album_list", params, null, null);
        return dataOf(body);
    }

    static JSONObject dataOf(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // optInt answers 0 when code is missing, so such a reply also counts as failed.
            if (json.optInt("code") != 200) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            // A code-200 reply without a data object gives an empty object, so non-null always
            // means success and null always means failure.
            return data != null ? data : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One album of a reply.
     */
    static Album toAlbum(JSONObject json) {
        Album album = new Album();
        // A null entry gives an Album with default fields, so this never returns null.
        if (json == null) {
            return album;
        }
        album.setAlbumId(json.optLong("album_id"));
        album.setName(json.optString("album_name"));
        album.setDesc(json.optString("album_desc"));
        album.setCover(json.optString("album_cover"));
        album.setUserId(json.optLong("user_id"));
        album.setNickname(json.optString("user_name"));
        album.setAvatar(json.optString("user_avatar"));
        album.setCreateTime(json.optLong("create_time"));
        album.setAudioCount(json.optLong("album_voice_count"));
        album.setSubscribeCount(json.optLong("subscribe_count"));
        // Only subscribe_state 1 reads as subscribed; any other value, or a missing key, reads as
        // not subscribed.
        album.setSubscribed(json.optInt("subscribe_state") == 1);
        album.setEditable(json.optLong("editable"));
        return album;
    }
}
