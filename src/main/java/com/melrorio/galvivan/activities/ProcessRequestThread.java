package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Quits the circle for the current user; sends the handler what 3 when done, what 4 when not.
 */
class ProcessRequestThread extends CircleRequestThread {

	private final CircleMemberShowActivity activity;

	ProcessRequestThread(CircleMemberShowActivity activity) {
		super("group/quit_group");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.userSession;
	}

	@Override
	Map<String, Object> params() {
		return userParams("group_id", activity.circle.getId());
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
