/*
 * Builds the feedback request with a signature over its fields and sends it through the activity's
 * networkUtil. It then posts a single message of type submitType, whose arg1 tells whether the
 * submit succeeded.
 */
package com.melrorio.galvivan.activities;

import android.os.Message;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the feedback text of Settings_ProblemReactionActivity and tells its handler whether the
 * server took it (submitType, arg1 1 or 0).
 */
class SubmitProblemThread extends Thread {

    private final Settings_ProblemReactionActivity activity;
    private final String content;

    SubmitProblemThread(Settings_ProblemReactionActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        long userId = AppApplication.currentUser.getUserId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("content", content);
        params.put("from", "android");
        params.put("api_user", "ios_280");
        // The signed pairs are passed sorted by key (api_user, content, from, user_id), which
        // differs from the map's insertion order. A change to any value must be made in both
        // places.
        params.put("sign", SignUtil.sign("api_user=ios_280", "content=" + content, "from=android",
                "user_id=" + userId));
        // ok stays 0 when networkUtil is null, the reply is null, the code is not 200 or parsing
        // throws.
        int ok = 0;
        if (activity.networkUtil != null) {
            String response = activity.networkUtil.request("user/user_feedback", params, null, null);
            try {
                if (response != null && new JSONObject(response).getInt("code") == 200) {
                    ok = 1;
                }
            } catch (Exception e) {
                // Catching the failure here lets the thread still reach the message below.
                e.printStackTrace();
            }
        }
        // The message is sent in every case, so the activity always learns how the submit ended.
        Message msg = activity.handler.obtainMessage(activity.submitType);
        msg.arg1 = ok;
        activity.handler.sendMessage(msg);
    }
}
