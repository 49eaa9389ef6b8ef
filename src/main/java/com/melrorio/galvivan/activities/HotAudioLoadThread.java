package com.melrorio.galvivan.activities;

import com.galvivan.bean.PageInfo;

/**
 * Loads the current page of the circle's hot audios; the handler gets what 3 with the audios
 * (obj) and the total count (arg1), or what 4 when it failed.
 */
class HotAudioLoadThread extends CircleAudioPageThread {

	HotAudioLoadThread(CircleDetailsActivity activity) {
		super(activity, "group/hot_voice_list", 3, 4);
	}

	@Override
	PageInfo page() {
		return activity.hotPage;
	}
}
