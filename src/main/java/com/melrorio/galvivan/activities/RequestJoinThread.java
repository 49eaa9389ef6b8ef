package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the request to join the circle with joinText; the handler gets what requestAddCode when
 * it was sent, what handlerCode121 when not.
 */
class RequestJoinThread extends Thread {

	private final CircleVisitorDetailsActivity activity;

	RequestJoinThread(CircleVisitorDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.requestHelper;
		if (helper == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		int circleId = activity.circleInfo == null ? 0 : activity.circleInfo.getId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("group_id", circleId);
		params.put("message", activity.joinText);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId, "user_id=" + userId));
		String json = helper.request("group/apply_join", params, null, null);
		try {
			if (new JSONObject(json).getInt("code") == 200) {
				activity.handler.sendEmptyMessage(activity.requestAddCode);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(activity.handlerCode121);
	}
}
