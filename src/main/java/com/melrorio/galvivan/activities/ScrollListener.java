package com.melrorio.galvivan.activities;

import android.widget.AbsListView;

/**
 * Loads the next page of the shown tab of CircleDetailsActivity when the list stops at its last
 * row and more pages remain.
 */
class ScrollListener implements AbsListView.OnScrollListener {

	private final CircleDetailsActivity activity;

	ScrollListener(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() != view.getCount() - 1) {
			return;
		}
		if (activity.currentTab == 1 && activity.allAudioPage.getPage() < activity.allAudioPage.getPageCount()) {
			activity.loadNewAudio();
		} else if (activity.currentTab == 2 && activity.hotPage.getPage() < activity.hotPage.getPageCount()) {
			activity.loadHotAudio();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
