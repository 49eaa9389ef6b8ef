/*
 * Turns message 1 into a list update. The first such message builds the adapter over recommendList
 * and attaches it to the list view. Later ones only refresh that adapter, and other message codes
 * are ignored.
 */
package com.galvivan.activities.message;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1: the recommended users are in recommendList; they are shown in the list.
 */
class RecommendHandler extends Handler {
    private final FindFriendActivity activity;

    RecommendHandler(FindFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (activity.adapter == null) {
                activity.adapter = activity.new RecommendAdapter(activity.recommendList);
                activity.listView.setAdapter(activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
