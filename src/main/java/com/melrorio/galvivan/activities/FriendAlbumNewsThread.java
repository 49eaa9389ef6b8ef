/*
 * Loads one page of friends' news from a worker thread into FriendNewsListActivity's shared
 * fields. The album, group and like threads differ only in the path and the kind passed to load().
 * load() reads currentPage, pageSize and friendUserIds, writes totalPages and appends rows to
 * pendingNews. The handler then moves those rows into the list. Each outcome ends in exactly one
 * handler message: requestCodeNews on success, LOAD_FAILED otherwise.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.models.FriendNewsItem;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests page currentPage of the friends' album subscriptions into pendingNews, sets totalPages
 * and tells the handler. The group and like threads load the same way through load().
 */
class FriendAlbumNewsThread extends Thread {
    private final FriendNewsListActivity activity;

    FriendAlbumNewsThread(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kind 0 makes each row carry an Album built from album_id and album_name.
        load(activity, "notice/friend_subscribed_album_list", 0);
    }

    /**
     * kind: 0 each row carries an album, 1 a circle, 2 a liked voice.
     */
    static void load(FriendNewsListActivity activity, String path, int kind) {
        try {
            // A missing helper leaves response null. Parsing null then throws, and the catch turns
            // that into LOAD_FAILED.
            NetworkHelper helper = activity.networkChecker;
            Map params = new HashMap();
            params.put("user_id", String.valueOf(AppApplication.currentUser.getUserId()));
            params.put("friend_user_ids", activity.friendUserIds);
            params.put("page", String.valueOf(activity.currentPage));
            params.put("per_page", String.valueOf(activity.pageSize));
            String response = helper == null ? null : helper.request(path, params, null, null);
            JSONObject json = new JSONObject(response);
            // A reply whose code is not 200 ends the load before totalPages or pendingNews are
            // touched.
            if (json.getInt("code") != 200) {
                activity.handler.sendEmptyMessage(FriendNewsHandler.LOAD_FAILED);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // totalPages is set before the rows are read. If a later row throws, this count and
            // any rows already added to pendingNews stay in place while LOAD_FAILED is sent.
            activity.totalPages = data.getInt("page_count");
            JSONArray list = data.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                FriendNewsItem news = new FriendNewsItem();
                // getString and getInt throw when a field is missing, which fails the whole page,
                // but a missing user_id only gives 0 through optInt.
                news.setNickname(item.getString("nickname"));
                news.setAvatar(item.getString("avatar"));
                news.setCreateTime(item.getString("create_time"));
                news.setLevel(item.getInt("level"));
                news.setUserId(item.optInt("user_id"));
                if (kind == 0) {
                    Album album = new Album();
                    album.setAlbumName(item.getString("album_name"));
                    album.setAlbumId(item.getInt("album_id"));
                    news.setAlbum(album);
                } else if (kind == 1) {
                    CircleInfo circle = new CircleInfo();
                    circle.setGroupId(item.getInt("group_id"));
                    circle.setGroupName(item.getString("group_name"));
                    news.setCircle(circle);
                } else {
                    AudioItem audio = new AudioItem();
                    audio.setVoiceId(item.getInt("voice_id"));
                    audio.setForwardUserId(item.getInt("rf_id"));
                    audio.setVoiceName(item.getString("voice_name"));
                    news.setAudio(audio);
                }
                // Rows are only appended here; pendingNews is emptied by the handler after it
                // copies them into news.
                activity.pendingNews.add(news);
            }
            activity.handler.sendEmptyMessage(activity.requestCodeNews);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(FriendNewsHandler.LOAD_FAILED);
        }
    }
}
