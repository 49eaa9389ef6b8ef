/*
 * Loads SearchActivity's hot keywords on a worker thread. keywords stays null unless the helper
 * exists, the reply has code 200 and every entry parses. That single null check then decides
 * between message 1 with the keywords and message 2.
 */
package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the hot search keywords; sends 1 with the keywords, or 2 when the request or its answer
 * fails.
 */
class HotKeywordsThread extends Thread {

    private final SearchActivity activity;

    HotKeywordsThread(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<String> keywords = null;
        if (activity.m_NetworkHelper != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("api_user", "ios_280");
            params.put("from", "android");
            // The sign is built from the same key=value pairs put into params above.
            params.put("sign", SignUtil.sign("api_user=ios_280", "from=android"));
            String json = activity.m_NetworkHelper.request("search/hot_keyword_list", params, null, null);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A reply with code 200 and an empty list sends message 1 with an empty list, not
                // message 2.
                if (jsonObject.getInt("code") == 200) {
                    JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                    keywords = new ArrayList<String>();
                    for (int i = 0; i < list.length(); i++) {
                        keywords.add(list.getString(i));
                    }
                }
            } catch (Exception e) {
                // Resetting to null drops a list that was only partly filled when an entry failed
                // to parse.
                keywords = null;
            }
        }
        if (keywords != null) {
            activity.handler.obtainMessage(1, keywords).sendToTarget();
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
