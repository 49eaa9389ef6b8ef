/*
 * Runs the publish on a background thread in two stages. First, every selected picture is uploaded
 * in turn and the returned addresses are joined with commas. Then a single voice_release request
 * sends the audio file together with that list, the comma-joined topic names and the activity's
 * text, time, type and circle fields. The first failed picture stops the run, so no later picture
 * and no audio is sent. Every outcome reaches the activity only through its handler: what 6 with
 * no obj on success, and what 7 with a message string as obj on each failure.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the recording: uploads the chosen photos one by one, then the audio file with the
 * text, topics, type flags and circle, and the photos' addresses. Sends msgSix when the post is
 * published, msgSeven with a message when any step fails.
 */
class UploadThread extends Thread {

    private final AudioPublishActivity activity;

    UploadThread(AudioPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a handler there is nowhere to report a result, so nothing is attempted.
        if (activity.handler == null) {
            return;
        }
        if (activity.networkHelper == null || !activity.networkHelper.isNetworkAvailable()) {
            activity.handler.obtainMessage(7, "网络不可用").sendToTarget();
            return;
        }
        long userId = AppApplication.currentUser.getUserId();
        // One signature is computed up front and reused on every picture upload and on the final
        // release request.
        String sign = SignUtil.sign("user_id=" + userId, "api_user=ios_280", "from=android");
        StringBuilder pics = new StringBuilder();
        for (Object pic : activity.selectedPics) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("api_user", "ios_280");
            params.put("from", "android");
            params.put("sign", sign);
            String url = readUrl(activity.networkHelper.request("upload/image", params, (String) pic, "file"));
            if (url == null) {
                activity.handler.obtainMessage(7, "图片上传失败").sendToTarget();
                return;
            }
            // A comma goes before every address except the first, so three pictures give a,b,c;
            // with no pictures voice_pics is an empty string.
            if (pics.length() > 0) {
                pics.append(',');
            }
            pics.append(url);
        }
        StringBuilder topicNames = new StringBuilder();
        for (Object topic : activity.topics) {
            if (topicNames.length() > 0) {
                topicNames.append(',');
            }
            topicNames.append(topic);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("voice_desc", activity.signText);
        params.put("voice_time", activity.recordTime);
        params.put("mime_type", activity.mimeType);
        params.put("public_flag", activity.publicFlag);
        params.put("group_flag", activity.circleFlag);
        params.put("group_id", activity.circleId);
        params.put("topic_names", topicNames.toString());
        params.put("voice_pics", pics.toString());
        params.put("api_user", "ios_280");
        params.put("from", "android");
        params.put("sign", sign);
        String json = activity.networkHelper.request("voice/voice_release", params, activity.audioPath, "file");
        if (isDone(json)) {
            activity.handler.sendEmptyMessage(6);
        } else {
            activity.handler.obtainMessage(7, "发布失败").sendToTarget();
        }
    }

    /**
     * The address in an upload's answer, or null when the upload failed.
     */
    private String readUrl(String json) {
        try {
            // A null or malformed answer, a missing field, or any code other than 200 all end in
            // null.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 200) {
                return jsonObject.getJSONObject("data").getString("url");
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns true only when the answer parses and its code is 200; a null answer throws inside
     * the try and so gives false.
     */
    static boolean isDone(String json) {
        try {
            return new JSONObject(json).getInt("code") == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
