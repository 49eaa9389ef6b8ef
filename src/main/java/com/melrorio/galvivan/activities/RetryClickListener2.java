package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of CircleInviteUserActivity's network error view.
 */
class RetryClickListener2 implements View.OnClickListener {

	private final CircleInviteUserActivity activity;

	RetryClickListener2(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startLoadingView();
		activity.loadNextPage();
	}
}
