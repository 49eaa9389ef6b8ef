package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a recording made for a square activity: the audio file with the activity, the text, the
 * length and the activity's topics. Sends msgSix when it is published, msgSeven with a message
 * when it fails.
 */
class SubmitCallback implements Runnable {

    private final AudioPublishActivity activity;

    SubmitCallback(AudioPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.handler == null) {
            return;
        }
        String json = null;
        if (activity.networkHelper != null) {
            long userId = AppApplication.currentUser.getUserId();
            long activityId = activity.square.getActivityId();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("activity_id", activityId);
            params.put("voice_desc", activity.signText);
            params.put("voice_time", activity.recordTime);
            params.put("topic_names", activity.square.getTopicNames());
            params.put("api_user", "ios_280");
            params.put("from", "android");
            params.put("sign", SignUtil.sign("user_id=" + userId, "activity_id=" + activityId, "api_user=ios_280",
                    "from=android"));
            json = activity.networkHelper.request("galvivan/api_web/api/square/publish", params, activity.audioPath,
                    "file");
        }
        if (UploadThread.isDone(json)) {
            activity.handler.sendEmptyMessage(6);
        } else {
            activity.handler.obtainMessage(7, "发布失败").sendToTarget();
        }
    }
}
