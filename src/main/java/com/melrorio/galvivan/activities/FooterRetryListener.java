/*
 * Retries CircleInviteUserActivity's next page from a footer tap, showing the footer's loading
 * state before the request.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry tap on CircleInviteUserActivity's list footer.
 */
class FooterRetryListener implements View.OnClickListener {

	private final CircleInviteUserActivity activity;

	FooterRetryListener(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The footer shows loading first, so the tap gives feedback before loadNextPage runs.
		activity.footerView.showLoading();
		activity.loadNextPage();
	}
}
