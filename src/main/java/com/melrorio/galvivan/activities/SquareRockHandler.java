/*
 * Applies SquareRockLoadTask's results on the handler's own thread. A voice is kept in
 * currentAudio, its name and length are shown, like is enabled and playback starts; a failure only
 * shows a toast.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.R;

/**
 * Results of SquareRockLoadTask: 1 a voice (obj) to show and play as square playback (type 1),
 * 400 a failed request.
 */
class SquareRockHandler extends Handler {
	private SquareRockAcitivity activity;

	SquareRockHandler(SquareRockAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.currentAudio = (AudioItem) msg.obj;
			activity.marqueeText.setText(activity.currentAudio.getVoiceName());
			// The voice length is cast to int before formatTime turns it into the right-hand time
			// text.
			activity.rightTimeText.setText(activity.formatTime((int) activity.currentAudio.getVoiceLength()));
			activity.likeButton.setEnabled(true);
			if (activity.playService != null) {
				// When the play service is null, the voice is shown but not played.
				activity.playService.play(activity.currentAudio, 1);
			}
			break;
		case 400:
			ToastUtil.show(activity, R.string.networkerror);
			break;
		}
	}
}
