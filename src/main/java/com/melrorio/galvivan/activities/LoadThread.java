package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads page currentPage of the users that can be invited into the circle into pendingList and
 * sends the handler what 1, or what 2 when the request fails.
 */
class LoadThread extends Thread {

	private final CircleInviteUserActivity activity;

	LoadThread(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.userSession;
		if (helper == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		int circleId = activity.circle.getId();
		int page = activity.currentPage;
		int pageSize = activity.pageSize;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("group_id", circleId);
		params.put("page", page);
		params.put("per_page", pageSize);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId, "page=" + page,
				"per_page=" + pageSize, "user_id=" + userId));
		String json = helper.request("group/invite_user_list", params, null, null);
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("code") == 200) {
				JSONObject data = result.getJSONObject("data");
				JSONArray list = data.getJSONArray("list");
				activity.pendingList.clear();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					UserInfo user = new UserInfo();
					user.setUserId(item.getLong("user_id"));
					user.setNickname(item.optString("nickname"));
					user.setAvatar(item.optString("avatar"));
					user.setSignature(item.optString("signature"));
					activity.pendingList.add(user);
				}
				activity.totalPages = data.optInt("page_count");
				activity.handler.sendEmptyMessage(1);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(2);
	}
}
