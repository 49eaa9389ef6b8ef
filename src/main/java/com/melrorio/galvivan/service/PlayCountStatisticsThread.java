/*
 * Reports one play of a voice to the server on its own thread, so the request does not run on the
 * caller's thread.
 */
package com.melrorio.galvivan.service;

import com.galvivan.application.AppApplication;
import com.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

class PlayCountStatisticsThread extends Thread {

	private final AudioPlayService service;
	private final int voiceId;

	PlayCountStatisticsThread(AudioPlayService playService, int voiceId) {
		this.service = playService;
		this.voiceId = voiceId;
	}

	@Override
	public void run() {
		// These key=value strings are signed, and the map below must carry the same four values
		// beside the signature. If signing throws, sign stays null and the request is still sent.
		String[] parmas = {
				"api_user=ios_280", "from=android", "user_id=" + AppApplication.currentUser.getUserId(),
				"voice_id=" + voiceId,
		};
		String sign = null;
		try {
			sign = SignUtil.sign(parmas);
		} catch (Exception e) {
		}
		Map map = new HashMap();
		map.put("user_id", AppApplication.currentUser.getUserId());
		map.put("voice_id", voiceId);
		map.put("from", "android");
		map.put("api_user", "ios_280");
		map.put("sign", sign);
		new NetworkHelper(service).request("voice/voice_play_and_add_count", map, null, null);
		super.run();
	}
}
