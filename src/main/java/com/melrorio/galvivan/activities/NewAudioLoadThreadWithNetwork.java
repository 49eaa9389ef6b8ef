package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the current page of the circle's all audios; the handler gets what 1 with the audios
 * (obj) and the total count (arg1), or what 2 when it failed.
 */
class NewAudioLoadThreadWithNetwork extends Thread {

	private final CircleDetailsActivity activity;

	NewAudioLoadThreadWithNetwork(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NetworkHelper helper = activity.network;
		if (helper == null) {
			return;
		}
		long userId = AppApplication.currentUser.getUserId();
		int circleId = activity.circle.getId();
		int page = activity.allAudioPage.getPage();
		int pageSize = activity.allAudioPage.getPageSize();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		params.put("group_id", circleId);
		params.put("page", page);
		params.put("per_page", pageSize);
		params.put("api_user", "ios_280");
		params.put("from", "android");
		params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId, "page=" + page,
				"per_page=" + pageSize, "user_id=" + userId));
		String json = helper.request("group/voice_list", params, null, null);
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("code") == 200) {
				JSONObject data = result.getJSONObject("data");
				JSONArray list = data.getJSONArray("list");
				ArrayList audios = new ArrayList();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					AudioItem audio = new AudioItem();
					audio.setId(item.getLong("voice_id"));
					audio.setTitle(item.optString("voice_name"));
					audio.setVoiceUrl(item.optString("voice_url"));
					audio.setDuration(item.optLong("voice_length"));
					audio.setPlayCount(item.optLong("play_count"));
					audio.setUserId(item.optLong("user_id"));
					audio.setNickname(item.optString("nickname"));
					audio.setAvatar(item.optString("avatar"));
					audios.add(audio);
				}
				activity.handler.obtainMessage(1, data.optInt("total"), 0, audios).sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(2);
	}
}
