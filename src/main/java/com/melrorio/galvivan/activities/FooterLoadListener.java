package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Tap on CircleDetailsActivity's list footer: loads the next page of the shown tab.
 */
class FooterLoadListener implements View.OnClickListener {

	private final CircleDetailsActivity activity;

	FooterLoadListener(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.footerLoader.showLoading();
		if (activity.currentTab == 1) {
			activity.loadNewAudio();
		} else {
			activity.loadHotAudio();
		}
	}
}
