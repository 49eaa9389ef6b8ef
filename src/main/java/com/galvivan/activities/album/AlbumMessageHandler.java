/*
 * Created with the no-argument Handler constructor, so it runs on the looper of the thread that
 * builds it. It applies the thread's outcome to the list screen. It moves pendingAlbums into
 * albums under the shared lock, or steps the page count back and shows the network error.
 */
package com.galvivan.activities.album;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of AlbumFirstLoadThread: LOADED appends pendingAlbums to the list, FAILED undoes the
 * page step and shows the network error.
 */
class AlbumMessageHandler extends Handler {
    static final int LOADED = 200;
    static final int FAILED = 400;
    private final AlbumListActivity activity;

    AlbumMessageHandler(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Cleared for every message, so another load can start after a success or a failure.
        activity.loading = false;
        switch (msg.what) {
        case LOADED:
            synchronized (activity.pendingAlbums) {
                activity.albums.addAll(activity.pendingAlbums);
                activity.pendingAlbums.clear();
            }
            // Empty after the merge, e.g. a first page with zero albums, shows the no-data view
            // instead of the list.
            if (activity.albums.isEmpty()) {
                activity.setNoDataView();
            } else {
                activity.spareLayout.setVisibility(View.GONE);
                activity.albumListView.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
                activity.updateFooter(true, true);
            }
            break;
        case FAILED:
            // The page step is undone so the next load asks for the same page again.
            activity.loadedCount--;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
