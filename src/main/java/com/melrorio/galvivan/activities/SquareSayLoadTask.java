package com.melrorio.galvivan.activities;

import android.os.Message;

import com.galvivan.application.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the current page of one list of SquareSayActivity (0 say, 1 praise, 2 stamp) on a
 * worker thread. A reply with code 200 is left in responseJson and posted as 1 with the type in
 * arg1; anything else posts 400.
 */
class SquareSayLoadTask implements Runnable {
	private SquareSayActivity activity;
	private int type;

	SquareSayLoadTask(SquareSayActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void run() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", AppApplication.currentUser.getUserId());
		params.put("type", type);
		params.put("last_request_time", activity.lastRequestTime);
		params.put("page", activity.currentPage);
		params.put("per_page", 10);
		String result = activity.loadingDialog.request("galvivan/api_web/api/square/say_list", params, false);
		Message message = activity.handler.obtainMessage();
		message.what = 400;
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("code") == 200) {
					activity.responseJson = json;
					message.what = 1;
					message.arg1 = type;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		activity.handler.sendMessage(message);
	}
}
