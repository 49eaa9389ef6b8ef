package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Retry button of the network error view of CircleDetailsActivity (loads the shown tab again)
 * and of SearchActivity (searches the shown tab again).
 */
class NetworkRetryListener implements View.OnClickListener {

	private CircleDetailsActivity circleActivity;
	private SearchActivity searchActivity;

	NetworkRetryListener(CircleDetailsActivity activity) {
		this.circleActivity = activity;
	}

	NetworkRetryListener(SearchActivity activity) {
		this.searchActivity = activity;
	}

	@Override
	public void onClick(View v) {
		if (circleActivity != null) {
			circleActivity.showLoadingFooter();
			if (circleActivity.currentTab == 1) {
				circleActivity.loadNewAudio();
			} else {
				circleActivity.loadHotAudio();
			}
		} else {
			searchActivity.showLoadingState();
			searchActivity.startSearchRequest(searchActivity.currentSearchTab);
		}
	}
}
