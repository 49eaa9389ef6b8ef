package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads page currentPage of the users that can be invited into the circle into pendingList and
 * sends the handler what 1, or what 2 when the request fails.
 */
class LoadThread extends CircleRequestThread {

	private final CircleInviteUserActivity activity;

	LoadThread(CircleInviteUserActivity activity) {
		super("group/invite_user_list");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.userSession;
	}

	@Override
	Map<String, Object> params() {
		return userParams("group_id", activity.circle.getId(), "page", activity.currentPage, "per_page", activity.pageSize);
	}

	@Override
	void done(JSONObject result) throws Exception {
		activity.totalPages = readUserPage(result, activity.pendingList);
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(2);
	}
}
