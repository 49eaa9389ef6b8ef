package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Creates the circle from circleName, signText, privacyType and the head photo (when one was
 * chosen); the handler gets what 1 with the new circle, or what 2 when it failed.
 */
class CircleSubmitThread extends CircleRequestThread {

	private final CircleFoundNewActivity activity;

	CircleSubmitThread(CircleFoundNewActivity activity) {
		super("group/create_group");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.network;
	}

	@Override
	Map<String, Object> params() {
		Map<String, Object> params = userParams("group_type", activity.privacyType);
		params.put("group_name", activity.circleName);
		params.put("group_desc", activity.signText == null ? "" : activity.signText);
		return params;
	}

	@Override
	String photo() {
		return new File(activity.photoPath).exists() ? activity.photoPath : null;
	}

	@Override
	void done(JSONObject result) throws Exception {
		CircleInfo circle = new CircleInfo(result.getJSONObject("data"), false);
		circle.setRole(1);
		activity.handler.obtainMessage(1, circle).sendToTarget();
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(2);
	}
}
