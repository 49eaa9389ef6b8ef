/*
 * Applies CircleListActivity's page results on the UI thread: it merges pendingList into
 * circleList, reports failures and records the opened row.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * CircleListActivity's handler: what 1 a page arrived (pendingList), what 2 the load failed, what
 * 203 a row was opened (arg1 its position).
 */
class ListHandler extends Handler {

	private final CircleListActivity activity;

	ListHandler(CircleListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.isLoading = false;
			// The page is copied and pendingList emptied before the empty check. A first page with
			// no rows therefore leaves both lists empty and shows the no-data view.
			activity.circleList.addAll(activity.pendingList);
			activity.pendingList.clear();
			if (activity.circleList.isEmpty()) {
				activity.setNoDataView();
				return;
			}
			activity.spareLayout.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			activity.adapter.notifyDataSetChanged();
			activity.updateFooter(true, true);
			break;
		case 2:
			activity.isLoading = false;
			// After a failure currentPage steps back by one before the network error view is
			// shown.
			activity.currentPage--;
			activity.notNetWorkView();
			break;
		case 203:
			// Only the position is stored here; nothing is opened.
			activity.selectedPosition = msg.arg1;
			break;
		}
	}
}
