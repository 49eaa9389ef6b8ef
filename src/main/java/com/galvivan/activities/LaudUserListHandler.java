package com.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Results of LaudUserLoadThread: LOADED appends the fetched page to the list, FAILED shows the
 * network error and steps the page back so a retry asks for the same page.
 */
class LaudUserListHandler extends Handler {
    static final int LOADED = 200;
    static final int FAILED = 400;
    private final PlayAudio_LaudUserListActivity activity;

    LaudUserListHandler(PlayAudio_LaudUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.loading = false;
        switch (msg.what) {
        case LOADED:
            synchronized (activity.tempArray) {
                activity.users.addAll(activity.tempArray);
                activity.tempArray.clear();
            }
            if (activity.users.isEmpty()) {
                activity.setNoDataView();
            } else {
                activity.container.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
                activity.updateFooter(true, true);
            }
            break;
        case FAILED:
            activity.page--;
            activity.notNetWorkView();
            break;
        default:
            break;
        }
    }
}
