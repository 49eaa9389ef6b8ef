/*
 * Applies page-load results on the main thread: what 200 appends the staged cachedUsers to the
 * shown users, and what 201 shows the network error. Both clear isLoading, which the scroll
 * listener checks before it loads more.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of LoadFansThread: resultOk moves cachedUsers into the list (or shows the no-data view
 * when the first page is empty), resultFail shows the network error.
 */
class FansListHandler extends Handler {
    private final FansUserListActivity activity;

    FansListHandler(FansUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 200:
            activity.isLoading = false;
            // Only an empty first page means no data; an empty later page appends nothing and
            // keeps the list visible.
            if (activity.currentPage == 1 && activity.cachedUsers.isEmpty()) {
                activity.updateFooter(false, false);
                activity.setNoDataView();
                break;
            }
            activity.spareLayout.removeAllViews();
            activity.spareLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
            // Appends, so pages build up; cachedUsers is cleared so no page is added twice.
            activity.users.addAll(activity.cachedUsers);
            activity.cachedUsers.clear();
            activity.adapter.notifyDataSetChanged();
            activity.updateFooter(true, false);
            break;
        case 201:
            activity.isLoading = false;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
