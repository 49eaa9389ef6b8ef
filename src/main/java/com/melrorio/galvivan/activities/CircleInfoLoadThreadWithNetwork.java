package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads the latest data of the circle; the handler gets what 5 with it. A failed load leaves the
 * shown data.
 */
class CircleInfoLoadThreadWithNetwork extends CircleRequestThread {

	private final CircleDetailsActivity activity;

	CircleInfoLoadThreadWithNetwork(CircleDetailsActivity activity) {
		super("group/group_info");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.circle == null ? null : activity.network;
	}

	@Override
	Map<String, Object> params() {
		return userParams("group_id", activity.circle.getId());
	}

	@Override
	void done(JSONObject result) throws Exception {
		CircleInfo circle = new CircleInfo(result.getJSONObject("data"), true);
		activity.handler.obtainMessage(5, circle).sendToTarget();
	}

	@Override
	void failed() {
	}
}
