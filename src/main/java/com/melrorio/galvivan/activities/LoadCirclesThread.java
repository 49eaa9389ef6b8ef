/*
 * Loads the circles the current user has joined, for AudioPublishActivity. circles stays null
 * unless the helper exists and a code-200 reply parses fully. That null check then chooses between
 * what 1 with the list and what 2. Nothing is sent when the activity has no handler.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the circles the user has joined, for publishing into one; sends codeOne with the list,
 * or codeTwo when the request or its answer fails.
 */
class LoadCirclesThread extends Thread {

    private final AudioPublishActivity activity;

    LoadCirclesThread(AudioPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList circles = null;
        if (activity.networkHelper != null) {
            long userId = AppApplication.currentUser.getUserId();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("api_user", "ios_280");
            params.put("from", "android");
            // The sign covers the same user_id, api_user and from pairs put into params above.
            params.put("sign", SignUtil.sign("user_id=" + userId, "api_user=ios_280", "from=android"));
            String json = activity.networkHelper.request("group/user_group_list", params, null, null);
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    // The list sits two objects deep, under data and then user_group_list_info; a
                    // missing level throws and ends as what 2.
                    JSONArray list = jsonObject.getJSONObject("data").getJSONObject("user_group_list_info")
                            .getJSONArray("list");
                    circles = new ArrayList();
                    for (int i = 0; i < list.length(); i++) {
                        circles.add(new CircleInfo(list.getJSONObject(i), false));
                    }
                }
            } catch (Exception e) {
                // A parse error part way through discards the rows read so far, so what 2 is sent
                // rather than a partial list.
                circles = null;
            }
        }
        // Without a handler the result is dropped, which also avoids an exception on a null
        // handler.
        if (activity.handler != null) {
            if (circles != null) {
                activity.handler.obtainMessage(1, circles).sendToTarget();
            } else {
                activity.handler.sendEmptyMessage(2);
            }
        }
    }
}
