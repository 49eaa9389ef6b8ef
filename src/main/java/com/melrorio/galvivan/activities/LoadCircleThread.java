package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads the latest data of the visited circle and sends it to the handler (what
 * requestDetailCode, obj the circle), or what handlerCode321 when the request fails.
 */
class LoadCircleThread extends CircleRequestThread {

	private final CircleVisitorDetailsActivity activity;

	LoadCircleThread(CircleVisitorDetailsActivity activity) {
		super("group/group_info");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.circleInfo == null ? null : activity.requestHelper;
	}

	@Override
	Map<String, Object> params() {
		return userParams("group_id", activity.circleInfo.getId());
	}

	@Override
	void done(JSONObject result) throws Exception {
		CircleInfo circle = new CircleInfo(result.getJSONObject("data"), true);
		activity.handler.obtainMessage(activity.requestDetailCode, circle).sendToTarget();
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(activity.handlerCode321);
	}
}
