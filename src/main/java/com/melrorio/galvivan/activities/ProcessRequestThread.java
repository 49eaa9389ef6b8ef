package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Quits the circle for the current user; sends the handler what 3 when done, what 4 when not.
 */
class ProcessRequestThread extends Thread {

	private final CircleMemberShowActivity activity;

	ProcessRequestThread(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.userSession;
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
		String json = helper.request("group/quit_group", params, null, null);
		try {
			if (new JSONObject(json).getInt("code") == 200) {
				activity.handler.sendEmptyMessage(3);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(4);
	}
}
