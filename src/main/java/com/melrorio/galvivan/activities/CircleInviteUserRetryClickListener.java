/*
 * Retry handler that shows the loading view again and then asks CircleInviteUserActivity for the
 * next page.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of CircleInviteUserActivity's network error view.
 */
class CircleInviteUserRetryClickListener implements View.OnClickListener {

	private final CircleInviteUserActivity activity;

	CircleInviteUserRetryClickListener(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startLoadingView();
		activity.loadNextPage();
	}
}
