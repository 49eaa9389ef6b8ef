package com.melrorio.galvivan.activities;

import com.galvivan.customview.RefreshListView;

/**
 * Pull down fetches the say voices newer than the last request; scrolling to the end loads the
 * next page of the shown list while there is one.
 */
class SquareSayRefreshListener implements RefreshListView.RefreshListener {
	private SquareSayActivity activity;

	SquareSayRefreshListener(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadDataByName("new", activity.lastRequestTime);
	}

	@Override
	public void onLoadMore() {
		if (activity.currentPage < activity.pageCount) {
			activity.currentPage++;
			activity.loadData(false, activity.loadType);
		} else {
			activity.listView.onLoadComplete();
		}
	}
}
