package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of SquareSayActivity's error view: loads the shown list again.
 */
class SquareSayRetryClickListener implements View.OnClickListener {
	private SquareSayActivity activity;

	SquareSayRetryClickListener(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLoading();
		activity.loadData(true, activity.loadType);
	}
}
