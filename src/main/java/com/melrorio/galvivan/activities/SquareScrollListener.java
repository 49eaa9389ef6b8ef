package com.melrorio.galvivan.activities;

import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the shown tab's list position (first row and its top offset) when scrolling stops, so
 * switching back to the tab restores it.
 */
class SquareScrollListener implements AbsListView.OnScrollListener {
	private SquareYiSayActivity activity;

	SquareScrollListener(SquareYiSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int first = view.getFirstVisiblePosition();
			if (activity.currentTab == activity.TAB_RANK) {
				activity.savedRankOffset = first;
			} else {
				activity.savedNewestOffset = first;
			}
			View top = view.getChildAt(0);
			activity.audioOffsetPosition = top == null ? 0 : top.getTop();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
