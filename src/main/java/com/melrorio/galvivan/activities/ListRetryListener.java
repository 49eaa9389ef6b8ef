/*
 * Retries CircleListActivity's load from the network error view, showing the loading view before
 * the request.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of CircleListActivity's network error view.
 */
class ListRetryListener implements View.OnClickListener {

	private final CircleListActivity activity;

	ListRetryListener(CircleListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The loading view replaces the error view before loadNextPage runs.
		activity.startLoadingView();
		activity.loadNextPage();
	}
}
