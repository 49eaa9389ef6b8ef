/*
 * Called by the record button with the recording's file path and length. The upload runs on the
 * app's shared thread pool, so onUpload returns at once, and the outcome reaches the activity
 * through its handler.
 */
package com.melrorio.galvivan.activities;

import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.customview.RecordButton;
import com.melrorio.galvivan.utils.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A finished recording of SquareSayActivity is published to the square on a worker thread;
 * success posts 2 (the list then fetches the newer voices), failure 400.
 */
class SquareSayUploadListener implements RecordButton.OnUploadListener {
	private SquareSayActivity activity;

	SquareSayUploadListener(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUpload(final String filePath, final long duration) {
		AppManager.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", AppApplication.currentUser.getUserId());
				params.put("voice_length", duration);
				// The recording is sent as the file part named "voice", with the user id and
				// voice_length as parameters.
				String result = activity.loadingDialog.request("galvivan/api_web/api/square/say_publish", params,
						filePath, "voice");
				Message message = activity.handler.obtainMessage();
				// Failure is the default: a null reply, a code other than 200 or a body that
				// cannot be parsed all post 400.
				message.what = 400;
				if (result != null) {
					try {
						if (new JSONObject(result).getInt("code") == 200) {
							// Code 2 makes the handler fetch the newer say voices from
							// lastRequestTime.
							message.what = 2;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				activity.handler.sendMessage(message);
			}
		});
	}
}
