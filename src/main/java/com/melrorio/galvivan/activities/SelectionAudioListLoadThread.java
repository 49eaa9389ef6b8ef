/*
 * Loads selected audio on a background thread, choosing the page from how many items are already
 * listed, and posts the outcome to SelectionAudioListHandler. The answer goes through
 * AlbumLoadThread.dataOf and each item through PageLoadThread.toAudio.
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
 * Loads the next page of selected audio (the page after those already listed). The handler gets
 * msgLoadSuccess with the audio and the page count as arg1, msgNoData when there is none, or
 * msgLoadError.
 */
class SelectionAudioListLoadThread extends Thread {
    /**
     * Used both as per_page and to derive the page number, so the two stay in step.
     */
    static final int PAGE_SIZE = 20;
    private SelectionAudioListActivity activity;

    SelectionAudioListLoadThread(SelectionAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        // With 40 items listed, 40 / 20 + 1 asks for page 3; with none it asks for page 1.
        params.put("page", (activity.audioList.size() / PAGE_SIZE + 1) + "");
        params.put("per_page", PAGE_SIZE + "");
        // A new NetworkHelper is made per load; a null result from AlbumLoadThread.dataOf becomes
        // msgLoadError.
        JSONObject data = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("voice/selection_voice_list", params, null, null));
        if (data == null) {
            activity.handler.sendEmptyMessage(SelectionAudioListHandler.MSG_LOAD_ERROR);
            return;
        }
        ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
        JSONArray list = data.optJSONArray("list");
        // A missing list gives no items rather than an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            audios.add(PageLoadThread.toAudio(list.optJSONObject(i)));
        }
        // Only an empty first load counts as no data: with 20 items already listed, an empty page
        // is still sent as msgLoadSuccess and adds nothing.
        if (audios.isEmpty() && activity.audioList.isEmpty()) {
            activity.handler.sendEmptyMessage(SelectionAudioListHandler.MSG_NO_DATA);
            return;
        }
        // A missing page_count gives arg1 0.
        activity.handler.obtainMessage(SelectionAudioListHandler.MSG_LOAD_SUCCESS, data.optInt("page_count"), 0, audios)
                .sendToTarget();
    }
}
