/*
 * Fetches one page of an album's audio on a background thread and parses each entry into an
 * AudioItem. It sends AlbumDetailsActivity's handler the list with the page count in arg1, or
 * MSG_RETRY when no usable data came back. toAudio is static so that other code can reuse it to
 * map one audio object.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads page pageIndex of the album's audio in sortOrder. The handler gets MSG_PAGE_LOADED with
 * the audio list and the page count as arg1, or MSG_RETRY on failure.
 */
class PageLoadThread extends Thread {
    private AlbumDetailsActivity activity;

    PageLoadThread(AlbumDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        // With no album set, album_id is sent as 0 instead of throwing.
        params.put("album_id", (activity.album != null ? activity.album.getId() : 0) + "");
        params.put("page", activity.pageIndex + "");
        params.put("per_page", activity.pageSize + "");
        params.put("offset", activity.pageOffset + "");
        params.put("order", activity.sortOrder);
        // AlbumLoadThread.dataOf yields the reply's data object or null, and this thread treats
        // null as the only failure.
        JSONObject data = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/album_voice_list", params, null, null));
        if (data == null) {
            activity.handler.sendEmptyMessage(AlbumHandler.MSG_RETRY);
            return;
        }
        ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
        JSONArray list = data.optJSONArray("list");
        // A missing list gives an empty page rather than a failure, and null entries become empty
        // AudioItems via toAudio.
        for (int i = 0; list != null && i < list.length(); i++) {
            audios.add(toAudio(list.optJSONObject(i)));
        }
        // optInt makes a missing page_count arrive as 0 in arg1.
        activity.handler.obtainMessage(AlbumHandler.MSG_PAGE_LOADED, data.optInt("page_count"), 0, audios).sendToTarget();
    }

    /**
     * One audio of a reply.
     */
    static AudioItem toAudio(JSONObject json) {
        AudioItem audio = new AudioItem();
        // A null entry still yields an AudioItem; fields missing from the JSON become 0 or ""
        // through the opt getters.
        if (json == null) {
            return audio;
        }
        audio.setAudioId(json.optLong("voice_id"));
        audio.setTitle(json.optString("voice_name"));
        audio.setVoiceUrl(json.optString("voice_path"));
        audio.setDuration(json.optLong("voice_length"));
        audio.setCoverUrl(json.optString("voice_pic"));
        audio.setVoiceSize(json.optLong("voice_size"));
        audio.setUserId(json.optLong("user_id"));
        audio.setNickname(json.optString("nickname"));
        audio.setAvatar(json.optString("avatar"));
        audio.setPlayCount(json.optLong("play_count"));
        audio.setCreateTime(json.optLong("release_time"));
        audio.setAlbumId(json.optLong("album_id"));
        return audio;
    }
}
