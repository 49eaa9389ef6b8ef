package com.melrorio.galvivan.activities;

import com.galvivan.bean.PageInfo;

/**
 * Loads the current page of the circle's all audios; the handler gets what 1 with the audios
 * (obj) and the total count (arg1), or what 2 when it failed.
 */
class NewAudioLoadThreadWithNetwork extends CircleAudioPageThread {

	NewAudioLoadThreadWithNetwork(CircleDetailsActivity activity) {
		super(activity, "group/voice_list", 1, 2);
	}

	@Override
	PageInfo page() {
		return activity.allAudioPage;
	}
}
