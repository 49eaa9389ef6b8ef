package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the profile of the registration's last step: the signature, the gender and, when one
 * was cropped, the new avatar. On success the logged-in user takes the new values and 1 is
 * sent; on failure 2.
 */
class SubmitProfileThread extends Thread {

    private final RegisterActivity_Third activity;

    SubmitProfileThread(RegisterActivity_Third activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean done = false;
        if (activity.helper != null) {
            long userId = AppApplication.currentUser.getUserId();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("sex", activity.genderIndex);
            if (activity.signature != null) {
                params.put("signature", activity.signature);
            }
            params.put("api_user", "ios_280");
            params.put("from", "android");
            params.put("sign", SignUtil.sign("user_id=" + userId, "api_user=ios_280", "from=android"));
            File photoFile = new File(activity.photoPath);
            String json = activity.helper.request("user/update_user_info", params,
                    photoFile.exists() && photoFile.length() > 0 ? activity.photoPath : null, "avatar");
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("code") == 200) {
                    AppApplication.currentUser.setSex(activity.genderIndex);
                    if (activity.signature != null) {
                        AppApplication.currentUser.setSignature(activity.signature);
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null && data.has("avatar")) {
                        AppApplication.currentUser.setAvatar(data.getString("avatar"));
                    }
                    done = true;
                }
            } catch (Exception e) {
                done = false;
            }
        }
        activity.handler.sendEmptyMessage(done ? 1 : 2);
    }
}
