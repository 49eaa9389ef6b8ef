/*
 * Loads one page of circles for CircleListActivity through CircleRequestThread. The thread reads
 * currentPage and pageSize, fills pendingList and sets totalPages, then tells the handler with
 * what 1. failed() sends what 2.
 */
package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Loads page currentPage of the circle list into pendingList and sends the handler what 1, or
 * what 2 when the request fails.
 */
class ListThread extends CircleRequestThread {

	private final CircleListActivity activity;

	ListThread(CircleListActivity activity) {
		super("group/group_list");
		this.activity = activity;
	}

	@Override
	NetworkHelper helper() {
		return activity.userSession;
	}

	@Override
	Map<String, Object> params() {
		return userParams("page", activity.currentPage, "per_page", activity.pageSize);
	}

	@Override
	void done(JSONObject result) throws Exception {
		JSONObject data = result.getJSONObject("data");
		JSONArray list = data.getJSONArray("list");
		// Clearing first means pendingList holds only this page, even if an earlier page was never
		// merged.
		activity.pendingList.clear();
		for (int i = 0; i < list.length(); i++) {
			activity.pendingList.add(new CircleInfo(list.getJSONObject(i), true));
		}
		// A missing page_count gives 0, and the scroll listener then loads no further pages.
		activity.totalPages = data.optInt("page_count");
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(2);
	}
}
