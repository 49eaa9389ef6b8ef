package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves submitName, submitSign and the new head (when one was cropped) to the circle; the handler
 * gets what 1 with the head address the server answers (or null), or what 2 when it failed.
 */
class SubmitCircleThread extends Thread {

	private final CircleMessageEditActivity activity;

	SubmitCircleThread(CircleMessageEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.requestHelper;
		if (helper == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		int circleId = activity.circleInfo.getId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("group_id", circleId);
		params.put("group_name", activity.submitName);
		params.put("group_desc", activity.submitSign);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId, "user_id=" + userId));
		String photo = new File(activity.tempHeadPath).exists() ? activity.tempHeadPath : null;
		String json = helper.request("group/update_group", params, photo, "group_logo");
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("code") == 200) {
				JSONObject data = result.optJSONObject("data");
				String headUrl = data == null ? null : data.optString("group_logo", null);
				activity.handler.obtainMessage(1, headUrl).sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(2);
	}
}
