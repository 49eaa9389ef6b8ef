/*
 * Sends one request with the current user's id and builds an AudioItem from the data of a reply
 * with code 200. The outcome is handed to the activity's handler, which processes it on its own
 * thread.
 */
package com.melrorio.galvivan.activities;

import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the next voice for SquareRockAcitivity on a worker thread: posts 1 with the voice as
 * obj, or 400 when the request fails.
 */
class SquareRockLoadTask implements Runnable {
	private SquareRockAcitivity activity;

	SquareRockLoadTask(SquareRockAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", AppApplication.currentUser.getUserId());
		String result = activity.loadingDialog.request("galvivan/api_web/api/square/rock", params, false);
		Message message = activity.handler.obtainMessage();
		// The message starts as 400 and becomes 1 only after every field has been read. A null
		// reply, a code other than 200 or a JSONException raised partway through therefore all
		// post the failure.
		message.what = 400;
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("code") == 200) {
					JSONObject data = json.getJSONObject("data");
					AudioItem audio = new AudioItem();
					audio.setVoiceId(data.getLong("voice_id"));
					audio.setUserId(data.getLong("user_id"));
					audio.setVoiceName(data.getString("voice_name"));
					audio.setVoicePath(data.getString("voice_path"));
					audio.setVoiceLength(data.getLong("voice_length"));
					// nickname and avatar use optString, so a reply without them still yields a
					// voice. The get calls above throw on a missing field and turn the whole reply
					// into a failure.
					audio.setNickname(data.optString("nickname"));
					audio.setAvatar(data.optString("avatar"));
					message.what = 1;
					message.obj = audio;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Exactly one message is sent on each run, whatever the outcome.
		activity.handler.sendMessage(message);
	}
}
