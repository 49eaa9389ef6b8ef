package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the circle of CircleDetailsActivity; the handler gets what 6 when joined, what 7 when not.
 */
class CircleInfoLoadThread extends Thread {

	private final CircleDetailsActivity activity;

	CircleInfoLoadThread(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.network;
		if (helper == null) {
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
		String json = helper.request("group/join_group", params, null, null);
		try {
			if (new JSONObject(json).getInt("code") == 200) {
				activity.handler.sendEmptyMessage(6);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(7);
	}
}
