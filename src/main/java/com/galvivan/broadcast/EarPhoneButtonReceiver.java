package com.galvivan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galvivan.service.AudioPlayService;

/**
 * The headset button: a press pauses what plays and goes on with what was paused.
 * AudioPlayService registers this receiver for the media button.
 */
public class EarPhoneButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		Intent service = new Intent(context, AudioPlayService.class);
		service.putExtra("action", AudioPlayService.playState == 1 ? "stopPlay" : "startPlay");
		context.startService(service);
	}
}
