package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of SquareYiSayActivity's error view: loads the shown tab again.
 */
class SquareRetryListener implements View.OnClickListener {
	private SquareYiSayActivity activity;

	SquareRetryListener(SquareYiSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLoadingFoot();
		activity.loadTab(activity.currentTab);
	}
}
