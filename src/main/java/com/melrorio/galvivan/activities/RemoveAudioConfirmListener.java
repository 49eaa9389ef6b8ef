/*
 * Runs when the user confirms removal. It closes the dialog and reads the voice and circle ids on
 * the calling thread, then sends a signed remove request on a new thread and reports back through
 * the activity's handler.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Confirms removing the audio at position of the shown tab from the circle; the handler gets
 * what 8 (arg1 the position) when it was removed, what 9 when not.
 */
class RemoveAudioConfirmListener implements View.OnClickListener {

	private final CircleDetailsActivity activity;
	private final ConfirmDialog dialog;
	private final int position;

	RemoveAudioConfirmListener(CircleDetailsActivity activity, ConfirmDialog dialog, int position) {
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		final NetworkHelper helper = activity.network;
		// Without a helper no request is made and no handler message is sent, so the activity
		// hears nothing back.
		if (helper == null) {
			return;
		}
		// currentTab 1 picks the all-audio list and any other value picks the hot list, so
		// position must index the list of the tab that was shown.
		ArrayList list = activity.currentTab == 1 ? activity.allAudioList : activity.hotAudioList;
		final long voiceId = ((AudioItem) list.get(position)).getId();
		final int circleId = activity.circle.getId();
		new Thread() {
			@Override
			public void run() {
				long userId = AppApplication.currentUser.getUserId();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", userId);
				params.put("group_id", circleId);
				params.put("voice_id", voiceId);
				params.put("api_user", "ios_280");
				params.put("from", "android");
				// The signed pieces are listed in alphabetical key order and leave out sign
				// itself.
				params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId,
						"user_id=" + userId, "voice_id=" + voiceId));
				String json = helper.request("group/remove_voice", params, null, null);
				try {
					// An answer that is null, is not valid JSON, lacks code, or has a code other
					// than 200 falls through to message 9.
					if (new JSONObject(json).getInt("code") == 200) {
						activity.handler.obtainMessage(8, position, 0).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.handler.sendEmptyMessage(9);
			}
		}.start();
	}
}
