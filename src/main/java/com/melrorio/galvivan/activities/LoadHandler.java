/*
 * Reacts on the UI thread to the invite screen's page loads: what 1 moves the loaded users from
 * pendingList into userList and shows the list, and what 2 clears the loading flag and shows the
 * network error view.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * CircleInviteUserActivity's handler: what 1 a page arrived (pendingList), what 2 the load failed.
 */
class LoadHandler extends Handler {

	private final CircleInviteUserActivity activity;

	LoadHandler(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.isLoading = false;
			activity.userList.addAll(activity.pendingList);
			// Emptied after each merge so the next LoadThread fills a fresh buffer and no user is
			// added twice.
			activity.pendingList.clear();
			// Checked after the merge, so the no-data view shows only when no page has brought any
			// user.
			if (activity.userList.isEmpty()) {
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
			// LoadThread reads currentPage for its request, so stepping back makes the next load
			// ask for the failed page again: a failed page 3 leaves currentPage at 2.
			activity.currentPage--;
			activity.notNetWorkView();
			break;
		}
	}
}
