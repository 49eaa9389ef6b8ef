package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the request to join the circle with joinText; the handler gets what requestAddCode when
 * it was sent, what handlerCode121 when not.
 */
class RequestJoinThread extends CircleRequestThread {

	private final CircleVisitorDetailsActivity activity;

	RequestJoinThread(CircleVisitorDetailsActivity activity) {
		super("group/apply_join");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.requestHelper;
	}

	@Override
	Map<String, Object> params() {
		Map<String, Object> params = userParams("group_id", activity.circleInfo == null ? 0 : activity.circleInfo.getId());
		params.put("message", activity.joinText);
		return params;
	}

	@Override
	void done(JSONObject result) {
		activity.handler.sendEmptyMessage(activity.requestAddCode);
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(activity.handlerCode121);
	}
}
