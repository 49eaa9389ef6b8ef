package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the latest data of the visited circle and sends it to the handler (what
 * requestDetailCode, obj the circle), or what handlerCode321 when the request fails.
 */
class LoadCircleThread extends Thread {

	private final CircleVisitorDetailsActivity activity;

	LoadCircleThread(CircleVisitorDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.requestHelper;
		if (helper == null || activity.circleInfo == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		int circleId = activity.circleInfo.getId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("group_id", circleId);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId, "user_id=" + userId));
		String json = helper.request("group/group_info", params, null, null);
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("code") == 200) {
				CircleInfo circle = new CircleInfo(result.getJSONObject("data"), true);
				activity.handler.obtainMessage(activity.requestDetailCode, circle).sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(activity.handlerCode321);
	}
}
