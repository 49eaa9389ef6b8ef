/*
 * Drives paging for both tabs of SquareYiSayActivity through that activity's per-tab page and
 * page-count fields. onRefresh resets the shown tab's state before it calls loadTab, and
 * onLoadMore advances the page before it does, so the loader always reads the page it is meant to
 * fetch.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.customview.RefreshListView;

/**
 * Pull down reloads page one of the shown tab; scrolling to the end loads its next page while
 * there is one.
 */
class SquareRefreshListener implements RefreshListView.RefreshListener {
	private SquareYiSayActivity activity;

	SquareRefreshListener(SquareYiSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Page 1 with a page count of 0 also makes SquareTabLoader send a real request for the
		// newest tab, instead of reusing the page that the first load fetched.
		if (activity.currentTab == activity.TAB_RANK) {
			activity.rankList.clear();
			activity.rankPage = 1;
			activity.rankPageCount = 0;
			if (activity.rankAdapter != null) {
				// The list is redrawn empty before the reload, so stale rows never stay beside the
				// fresh page.
				activity.rankAdapter.notifyDataSetChanged();
			}
		} else {
			activity.newestList.clear();
			activity.newestPage = 1;
			activity.newestPageCount = 0;
			if (activity.newestAdapter != null) {
				activity.newestAdapter.notifyDataSetChanged();
			}
		}
		activity.loadTab(activity.currentTab);
	}

	@Override
	public void onLoadMore() {
		// Paging continues only while page < pageCount; with rankPage 3 and rankPageCount 3,
		// nothing is loaded.
		if (activity.currentTab == activity.TAB_RANK && activity.rankPage < activity.rankPageCount) {
			activity.rankPage++;
			activity.loadTab(activity.TAB_RANK);
		} else if (activity.currentTab == activity.TAB_NEWEST && activity.newestPage < activity.newestPageCount) {
			activity.newestPage++;
			activity.loadTab(activity.TAB_NEWEST);
		} else {
			// When no page is left, the footer still has to be told that loading is over.
			activity.listView.onLoadComplete();
		}
	}
}
