package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the latest data of the circle; the handler gets what 5 with it. A failed load leaves the
 * shown data.
 */
class CircleInfoLoadThreadWithNetwork extends Thread {

	private final CircleDetailsActivity activity;

	CircleInfoLoadThreadWithNetwork(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.network;
		if (helper == null || activity.circle == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		int circleId = activity.circle.getId();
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
				activity.handler.obtainMessage(5, circle).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
