package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Saves submitName, submitSign and the new head (when one was cropped) to the circle; the handler
 * gets what 1 with the head address the server answers (or null), or what 2 when it failed.
 */
class SubmitCircleThread extends CircleRequestThread {

	private final CircleMessageEditActivity activity;

	SubmitCircleThread(CircleMessageEditActivity activity) {
		super("group/update_group");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.requestHelper;
	}

	@Override
	Map<String, Object> params() {
		Map<String, Object> params = userParams("group_id", activity.circleInfo.getId());
		params.put("group_name", activity.submitName);
		params.put("group_desc", activity.submitSign);
		return params;
	}

	@Override
	String photo() {
		return new File(activity.tempHeadPath).exists() ? activity.tempHeadPath : null;
	}

	@Override
	void done(JSONObject result) {
		JSONObject data = result.optJSONObject("data");
		String headUrl = data == null ? null : data.optString("group_logo", null);
		activity.handler.obtainMessage(1, headUrl).sendToTarget();
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(2);
	}
}
