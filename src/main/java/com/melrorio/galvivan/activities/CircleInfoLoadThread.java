/*
 * Sends a signed join request for the screen's circle to group/join_group through the base class
 * and reports the outcome to the handler as an empty message.
 */
package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Joins the circle of CircleDetailsActivity; the handler gets what 6 when joined, what 7 when not.
 */
class CircleInfoLoadThread extends CircleRequestThread {

	private final CircleDetailsActivity activity;

	CircleInfoLoadThread(CircleDetailsActivity activity) {
		super("group/join_group");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.network;
	}

	@Override
	Map<String, Object> params() {
		// The circle has to be set, because its id is read when the thread runs.
		return userParams("group_id", activity.circle.getId());
	}

	@Override
	void done(JSONObject result) {
		// The reply's data is ignored; any code-200 reply counts as joined.
		activity.handler.sendEmptyMessage(6);
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(7);
	}
}
