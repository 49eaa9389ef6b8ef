/*
 * Asks the server to dismiss the circle open in CircleMessageEditActivity. The base class gets the
 * path, helper() and params() feed the request, and done() or failed() turn its outcome into a
 * handler message, so the activity learns the result only on its handler.
 */
package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Dismisses the circle of CircleMessageEditActivity; the handler gets what 3 when done, what 4
 * when not.
 */
class ProcessCircleThread extends CircleRequestThread {

	private final CircleMessageEditActivity activity;

	ProcessCircleThread(CircleMessageEditActivity activity) {
		super("group/dismiss_group");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.requestHelper;
	}

	@Override
	Map<String, Object> params() {
		// circleInfo is read when params() is called, so it must be set before the thread runs.
		return userParams("group_id", activity.circleInfo.getId());
	}

	@Override
	void done(JSONObject result) {
		activity.handler.sendEmptyMessage(3);
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(4);
	}
}
