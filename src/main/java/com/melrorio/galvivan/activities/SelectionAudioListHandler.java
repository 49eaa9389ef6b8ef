/*
 * Applies each result that SelectionAudioListLoadThread posts. Every result clears loading so a
 * later load may start; success appends a page and shows the list, while no-data and error swap in
 * their placeholder views.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the selected audio list's load results.
 */
class SelectionAudioListHandler extends Handler {
    /** The screen's msgInit: start loading. */
    static final int MSG_INIT = 1;
    /** The screen's msgLoadSuccess: a page of audio in obj, the page count in arg1. */
    static final int MSG_LOAD_SUCCESS = 200;
    /** The screen's msgLoadError. */
    static final int MSG_LOAD_ERROR = 201;
    /** The screen's msgNoData. */
    static final int MSG_NO_DATA = 203;

    private SelectionAudioListActivity activity;

    SelectionAudioListHandler(SelectionAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                activity.startLoadingView();
                activity.loadAudioList();
                break;
            case MSG_LOAD_SUCCESS:
                activity.loading = false;
                // totalPages is replaced by each page's count rather than kept from the first
                // page.
                activity.totalPages = msg.arg1;
                // Pages are appended and never cleared here, so audioList.size() grows with each
                // success and the loader derives the next page number from it.
                activity.audioList.addAll((ArrayList) msg.obj);
                activity.audioAdapter.notifyDataSetChanged();
                activity.spareLayout.setVisibility(View.GONE);
                activity.audioListView.setVisibility(View.VISIBLE);
                activity.updateFooter(true, true);
                break;
            // Sent only when both the new page and the existing list are empty, so an empty later
            // page arrives as a success instead.
            case MSG_NO_DATA:
                activity.loading = false;
                activity.setNoDataView();
                break;
            case MSG_LOAD_ERROR:
                activity.loading = false;
                // Unlike the album handler, no page counter is rolled back, since the loader
                // derives the page from the list size.
                activity.notNetWorkView();
                break;
            default:
                break;
        }
    }
}
