package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the circle from circleName, signText, privacyType and the head photo (when one was
 * chosen); the handler gets what 1 with the new circle, or what 2 when it failed.
 */
class CircleSubmitThread extends Thread {

	private final CircleFoundNewActivity activity;

	CircleSubmitThread(CircleFoundNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.network;
		if (helper == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("group_name", activity.circleName);
		params.put("group_desc", activity.signText == null ? "" : activity.signText);
		params.put("group_type", activity.privacyType);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_type=" + activity.privacyType,
				"user_id=" + userId));
		String photo = new File(activity.photoPath).exists() ? activity.photoPath : null;
		String json = helper.request("group/create_group", params, photo, "group_logo");
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("code") == 200) {
				CircleInfo circle = new CircleInfo(result.getJSONObject("data"), false);
				circle.setRole(1);
				activity.handler.obtainMessage(1, circle).sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(2);
	}
}
