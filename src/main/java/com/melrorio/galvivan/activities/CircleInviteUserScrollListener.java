/*
 * Scroll listener that pages CircleInviteUserActivity's list only after scrolling stops at the
 * last row and currentPage is still below totalPages.
 */
package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page of CircleInviteUserActivity when the list stops at its last row.
 */
class CircleInviteUserScrollListener implements AbsListView.OnScrollListener {

	private final CircleInviteUserActivity activity;

	CircleInviteUserScrollListener(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The test runs only on the switch to idle, not on every scroll: with currentPage 2 of
		// totalPages 3 the next page loads, and at 3 of 3 nothing happens.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& activity.currentPage < activity.totalPages) {
			activity.loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
