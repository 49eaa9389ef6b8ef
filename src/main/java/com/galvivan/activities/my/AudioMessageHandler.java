/*
 * Applies AudioFirstLoadThread's results on the handler's thread. Every message, known or not,
 * first clears the loading flag.
 */
package com.galvivan.activities.my;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of AudioFirstLoadThread: LOADED appends pendingAudios to the list, FAILED undoes the
 * page step and shows the network error.
 */
class AudioMessageHandler extends Handler {
    static final int LOADED = 200;
    static final int FAILED = 400;
    private final AudioListActivity activity;

    AudioMessageHandler(AudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.loading = false;
        switch (msg.what) {
        case LOADED:
            // Moves the buffered page into audios and empties the buffer, under the same lock the
            // loader adds with.
            synchronized (activity.pendingAudios) {
                activity.audios.addAll(activity.pendingAudios);
                activity.pendingAudios.clear();
            }
            // Both the earlier rows and this page were empty, so the no-data view replaces the
            // list.
            if (activity.audios.isEmpty()) {
                activity.setNoDataView();
            } else {
                activity.spareLayout.setVisibility(View.GONE);
                activity.audioListView.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
                activity.updateFooter(true, true);
            }
            break;
        case FAILED:
            // Steps loadedCount back, for example from 3 to 2, so the next load asks for the
            // failed page again.
            activity.loadedCount--;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
