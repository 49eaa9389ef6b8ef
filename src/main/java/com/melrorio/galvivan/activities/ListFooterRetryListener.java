/*
 * Retries CircleListActivity's next page from a footer tap, putting the footer into loading first.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry tap on CircleListActivity's list footer.
 */
class ListFooterRetryListener implements View.OnClickListener {

	private final CircleListActivity activity;

	ListFooterRetryListener(CircleListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The footer shows loading before loadNextPage starts the request.
		activity.footerView.showLoading();
		activity.loadNextPage();
	}
}
