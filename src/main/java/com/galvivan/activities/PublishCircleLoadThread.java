package com.galvivan.activities;

import com.galvivan.entity.GroupInfo;

import java.util.ArrayList;

/**
 * Loads the circles the user belongs to into circles and tells the handler
 * (ForwardPublishHandler.CIRCLES_LOADED or FAILED).
 */
class PublishCircleLoadThread extends CircleListLoadThread {
    private final PlayAudio_AudioForwardPublishActivity activity;

    PublishCircleLoadThread(PlayAudio_AudioForwardPublishActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onLoaded(ArrayList<GroupInfo> groups) {
        activity.circles = groups;
        activity.handler.sendEmptyMessage(ForwardPublishHandler.CIRCLES_LOADED);
    }

    @Override
    protected void onFailed() {
        activity.handler.obtainMessage(ForwardPublishHandler.FAILED, "圈子加载失败").sendToTarget();
    }
}
