/*
 * Applies follow-list load results on the main thread: what 200 appends the staged pendingUsers to
 * users, and what 201 shows the network error. Both clear loading.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of FollowUserListLoadThread: requestCodeLoad moves pendingUsers into the list (or shows
 * the no-data view when the first page is empty), requestCodeRefresh shows the network error.
 */
class FollowUserListHandler extends Handler {
    private final FollowUserListActivity activity;

    FollowUserListHandler(FollowUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 200:
            activity.loading = false;
            // Only an empty first page shows the no-data view; an empty later page keeps the list.
            if (activity.currentPage == 1 && activity.pendingUsers.isEmpty()) {
                activity.updateFooter(false, false);
                activity.setNoDataView();
                break;
            }
            activity.stateContainer.removeAllViews();
            activity.stateContainer.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
            activity.users.addAll(activity.pendingUsers);
            // loadedCount is the total shown after the append, e.g. 20 after one page of 20 and 40
            // after the second.
            activity.loadedCount = activity.users.size();
            // Cleared after copying, so the next load thread starts with an empty staging list.
            activity.pendingUsers.clear();
            activity.adapter.notifyDataSetChanged();
            activity.updateFooter(true, false);
            break;
        case 201:
            activity.loading = false;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
