/*
 * Sends the user id, requestTime and sequenceType to the update endpoint, then builds a
 * SquareSayItem for each entry of data.list, in the order of the reply. It also moves the
 * activity's lastRequestTime to the server's value, so the next call starts from there.
 */
package com.melrorio.galvivan.activities;

import android.os.Message;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.bean.SquareSayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the say voices newer than requestTime on a worker thread and posts them as 3 (obj a
 * list, newest first); a failed request posts 400.
 */
class SquareSayUpdateTask implements Runnable {
	private SquareSayActivity activity;
	private long requestTime;
	private String sequenceType;

	SquareSayUpdateTask(SquareSayActivity activity, long requestTime, String sequenceType) {
		this.activity = activity;
		this.requestTime = requestTime;
		this.sequenceType = sequenceType;
	}

	@Override
	public void run() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", AppApplication.currentUser.getUserId());
		params.put("last_request_time", requestTime);
		params.put("sequence_type", sequenceType);
		String result = activity.loadingDialog.request("galvivan/api_web/api/square/say_update", params, false);
		Message message = activity.handler.obtainMessage();
		// Starts as the failure code and becomes 3 only when a code-200 reply has been fully
		// parsed.
		message.what = 400;
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("code") == 200) {
					JSONObject data = json.getJSONObject("data");
					JSONArray array = data.getJSONArray("list");
					List<SquareSayItem> items = new ArrayList<SquareSayItem>();
					// A missing or mistyped field in any entry throws JSONException. This drops
					// the whole batch and posts 400, even if earlier entries parsed.
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemJson = array.getJSONObject(i);
						SquareSayItem item = new SquareSayItem();
						item.setUserId(itemJson.getInt("user_id"));
						item.setAvatar(itemJson.getString("avatar"));
						item.setLikeCount(itemJson.getInt("like_count"));
						item.setVoiceId(itemJson.getInt("voice_id"));
						item.setNickname(itemJson.getString("nickname"));
						item.setSex(itemJson.getInt("sex"));
						item.setUnlikeCount(itemJson.getInt("unlike_count"));
						item.setVoiceLength(itemJson.getInt("voice_length"));
						item.setVoicePath(itemJson.getString("voice_path"));
						item.setIsMyVoice(itemJson.getInt("isMyVoice"));
						item.setIsMyEvaluate(itemJson.getInt("isMyEvaluate"));
						item.setCreateTime(itemJson.getString("create_time"));
						// Every item built here is given item type 1.
						item.setItemType(1);
						items.add(item);
					}
					// lastRequestTime advances only after all entries have parsed, so a failed
					// batch leaves it unchanged and the next refresh asks again from the same
					// point.
					activity.lastRequestTime = data.getInt("last_request_time");
					message.what = 3;
					message.obj = items;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The message always goes out, so the handler ends the list's loading state in either case
		// 3 or case 400.
		activity.handler.sendMessage(message);
	}
}
