/*
 * Runs one search request off the main thread for a single SearchActivity tab. path() picks the
 * endpoint from tab, run() sends the keyword with a signed first-page query, and row() turns each
 * item of data.list into the object type that tab's list holds. Only the handler learns the
 * outcome.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.Notice;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches keyword4Search in one tab (voices, users, topics or circles), up to pageSize rows;
 * sends 3 with the rows, or 4 when the request or its answer fails (arg1 is the tab).
 */
class SearchRequestThread extends Thread {

    private final SearchActivity activity;
    private final int tab;

    SearchRequestThread(SearchActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void run() {
        // rows stays null unless a helper exists and the answer parses with code 200; null is what
        // selects message 4.
        ArrayList rows = null;
        if (activity.m_NetworkHelper != null) {
            long userId = AppApplication.currentUser.getUserId();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("keyword", activity.keyword4Search);
            params.put("user_id", userId);
            params.put("page", 1);
            params.put("per_page", activity.pageSize);
            params.put("api_user", "ios_280");
            params.put("from", "android");
            // The signed pieces are api_user, from, page, per_page and user_id, in that order.
            params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "page=1",
                    "per_page=" + activity.pageSize, "user_id=" + userId));
            String json = activity.m_NetworkHelper.request(path(), params, null, null);
            try {
                // A null or non-JSON answer throws here and ends as message 4.
                JSONObject jsonObject = new JSONObject(json);
                // A code other than 200 leaves rows null without an exception, so it also ends as
                // message 4.
                if (jsonObject.getInt("code") == 200) {
                    JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                    rows = new ArrayList();
                    for (int i = 0; i < list.length(); i++) {
                        // One bad item, such as one missing its required id, throws out of the
                        // loop and drops every row already parsed, because the catch resets rows
                        // to null.
                        rows.add(row(list.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                rows = null;
            }
        }
        if (rows != null) {
            // arg1 carries the tab and obj the rows; an empty data.list still sends 3 with an
            // empty list.
            activity.handler.obtainMessage(3, tab, 0, rows).sendToTarget();
        } else {
            activity.handler.obtainMessage(4, tab, 0).sendToTarget();
        }
    }

    private String path() {
        // Any tab value other than 2, 3 or 4 searches voices.
        switch (tab) {
        case 2: // Tab_User
            return "search/search_user";
        case 3: // Tab_Topic
            return "search/search_topic";
        case 4: // Tab_Circle
            return "search/search_group";
        default: // Tab_Audio
            return "search/search_voice";
        }
    }

    /**
     * One row as the tab's adapter shows it.
     */
    private Object row(JSONObject item) throws Exception {
        // Uses the same tab numbering as path(), so each tab gets rows of the kind its own
        // endpoint returns.
        switch (tab) {
        case 2:
            Users user = new Users();
            // Id fields use getLong and throw when absent; the other fields use opt getters and
            // fall back to empty strings or 0.
            user.setUserId(item.getLong("user_id"));
            user.setNickname(item.optString("nickname"));
            user.setAvatar(item.optString("avatar"));
            user.setSignature(item.optString("signature"));
            user.setLevel(item.optLong("level"));
            user.setSex(item.optLong("sex"));
            // follow_state 1 means followed; any other value, or none, gives false.
            user.setFollow_state(item.optInt("follow_state") == 1);
            return user;
        case 3:
            Notice topic = new Notice();
            topic.setTopicId(item.getLong("topic_id"));
            topic.setTopicName(item.optString("topic_name"));
            topic.setTopicDesc(item.optString("topic_desc"));
            topic.setTopicPic(item.optString("topic_pic"));
            return topic;
        case 4:
            return new CircleInfo(item, false);
        default:
            AudioItem audio = new AudioItem();
            audio.setVoiceId(item.getLong("voice_id"));
            audio.setVoiceName(item.optString("voice_name"));
            audio.setVoiceDesc(item.optString("voice_desc"));
            audio.setVoicePath(item.optString("voice_path"));
            audio.setVoicePic(item.optString("voice_pic"));
            audio.setVoiceLength(item.optLong("voice_length"));
            audio.setUserId(item.optLong("user_id"));
            audio.setNickname(item.optString("nickname"));
            audio.setAvatar(item.optString("avatar"));
            audio.setPlayCount(item.optLong("play_count"));
            return audio;
        }
    }
}
