package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the circle screens' request threads: posts the params to path (with the photo as
 * group_logo when there is one) and hands the reply to done() when its code is 200, else (or when
 * the reply could not be read) calls failed(). Nothing is sent when helper() is null.
 */
abstract class CircleRequestThread extends Thread {

	private final String path;

	CircleRequestThread(String path) {
		this.path = path;
	}

	/** The screen's helper, or null when the request is not to be made. */
	abstract NetworkHelper helper();

	/** The request's params, read when the thread runs. */
	abstract Map<String, Object> params();

	/** The reply had code 200. */
	abstract void done(JSONObject result) throws Exception;

	/** The request failed or its reply could not be read. */
	abstract void failed();

	/** The file to upload as group_logo, or null. */
	String photo() {
		return null;
	}

	@Override
	public void run() {
		NetworkHelper helper = helper();
		if (helper == null) {
			return;
		}
		String json = helper.request(path, params(), photo(), "group_logo");
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("code") == 200) {
				done(result);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		failed();
	}

	/**
	 * The current user's params: user_id, the given name/value pairs, api_user and from, signed over
	 * all of them in name order.
	 */
	static Map<String, Object> userParams(Object... namesAndValues) {
		Map<String, Object> signed = new TreeMap<String, Object>();
		signed.put("user_id", AppApplication.currentUser.getUserId());
		for (int i = 0; i < namesAndValues.length; i += 2) {
			signed.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		signed.put("api_user", "ios_280");
		signed.put("from", "android");
		List<String> pieces = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : signed.entrySet()) {
			pieces.add(entry.getKey() + "=" + entry.getValue());
		}
		Map<String, Object> params = new HashMap<String, Object>(signed);
		params.put("sign", SignUtil.sign(pieces.toArray(new String[pieces.size()])));
		return params;
	}

	/**
	 * Replaces users with the users of the reply's list (id, nickname, avatar and signature) and
	 * answers the reply's page count.
	 */
	static int readUserPage(JSONObject result, List users) throws Exception {
		JSONObject data = result.getJSONObject("data");
		JSONArray list = data.getJSONArray("list");
		users.clear();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			UserInfo user = new UserInfo();
			user.setUserId(item.getLong("user_id"));
			user.setNickname(item.optString("nickname"));
			user.setAvatar(item.optString("avatar"));
			user.setSignature(item.optString("signature"));
			users.add(user);
		}
		return data.optInt("page_count");
	}
}
