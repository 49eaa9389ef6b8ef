package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of the three news threads: requestCodeNews moves pendingNews into the list (or shows the
 * no-data view when the first page is empty), LOAD_FAILED shows the network error.
 */
class FriendNewsHandler extends Handler {
    static final int LOAD_FAILED = 201;
    private final FriendNewsListActivity activity;

    FriendNewsHandler(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 200:
            activity.loading = false;
            if (activity.currentPage == 1 && activity.pendingNews.isEmpty()) {
                activity.updateFooter(false, false);
                activity.setNoDataView();
                break;
            }
            activity.stateContainer.removeAllViews();
            activity.stateContainer.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
            activity.news.addAll(activity.pendingNews);
            activity.loadedCount = activity.news.size();
            activity.pendingNews.clear();
            activity.adapter.notifyDataSetChanged();
            activity.updateFooter(true, false);
            break;
        case LOAD_FAILED:
            activity.loading = false;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }

    /** Starts the load of the screen's news type (0 albums, 1 circles, 2 likes). */
    static void load(FriendNewsListActivity activity) {
        switch (activity.newsType) {
        case 0:
            activity.loadAlbumNews();
            break;
        case 1:
            activity.loadGroupNews();
            break;
        case 2:
            activity.loadLikeNews();
            break;
        default:
            break;
        }
    }
}
