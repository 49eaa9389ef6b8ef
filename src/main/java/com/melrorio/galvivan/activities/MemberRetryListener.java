/*
 * Retry button of the member screen's network error view: shows the loading view, then loads the
 * next page again.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of CircleMemberShowActivity's network error view.
 */
class MemberRetryListener implements View.OnClickListener {

	private final CircleMemberShowActivity activity;

	MemberRetryListener(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startLoadingView();
		activity.loadNextPage();
	}
}
