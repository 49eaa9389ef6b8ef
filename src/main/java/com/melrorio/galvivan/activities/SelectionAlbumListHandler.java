package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the selected album list's load results.
 */
class SelectionAlbumListHandler extends Handler {
    /** The screen's msgInit: start loading. */
    static final int MSG_INIT = 1;
    /** The screen's msgLoadSuccess: a page of albums in obj, the page count in arg1. */
    static final int MSG_LOAD_SUCCESS = 200;
    /** The screen's msgLoadError. */
    static final int MSG_LOAD_ERROR = 201;

    private SelectionAlbumListActivity activity;

    SelectionAlbumListHandler(SelectionAlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                activity.startLoadingView();
                activity.loadAlbumList();
                break;
            case MSG_LOAD_SUCCESS:
                activity.loading = false;
                activity.totalPages = msg.arg1;
                activity.albums.addAll((ArrayList) msg.obj);
                if (activity.albums.isEmpty()) {
                    activity.setNoDataView();
                    break;
                }
                activity.adapter.notifyDataSetChanged();
                activity.spareLayout.setVisibility(View.GONE);
                activity.albumListView.setVisibility(View.VISIBLE);
                activity.updateFooter(true, true);
                break;
            case MSG_LOAD_ERROR:
                activity.loading = false;
                // The page did not load, so the next call asks for it again.
                if (activity.currentPage > 0) {
                    activity.currentPage--;
                }
                activity.notNetWorkView();
                break;
            default:
                break;
        }
    }
}
