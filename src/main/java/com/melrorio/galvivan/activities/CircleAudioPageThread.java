package com.melrorio.galvivan.activities;

import com.galvivan.bean.PageInfo;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.utils.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the current page of one of the circle's audio lists (path, page()); the handler gets
 * loadedWhat with the audios (obj) and the total count (arg1), or failedWhat when it failed.
 */
abstract class CircleAudioPageThread extends CircleRequestThread {

	final CircleDetailsActivity activity;
	private final int loadedWhat;
	private final int failedWhat;

	CircleAudioPageThread(CircleDetailsActivity activity, String path, int loadedWhat, int failedWhat) {
		super(path);
		this.activity = activity;
		this.loadedWhat = loadedWhat;
		this.failedWhat = failedWhat;
	}

	/** The list's page, read when the thread runs. */
	abstract PageInfo page();

	@Override
	NetworkHelper helper() {
		return activity.network;
	}

	@Override
	Map<String, Object> params() {
		PageInfo page = page();
		return userParams("group_id", activity.circle.getId(), "page", page.getPage(), "per_page", page.getPageSize());
	}

	@Override
	void done(JSONObject result) throws Exception {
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
		activity.handler.obtainMessage(loadedWhat, data.optInt("total"), 0, audios).sendToTarget();
	}

	@Override
	void failed() {
		activity.handler.sendEmptyMessage(failedWhat);
	}
}
