/*
 * Turns the results of the forward screen's worker threads, and row taps, into screen changes on
 * the activity's fields. It runs on the looper it was built on. Every message first closes the
 * loading dialog, whatever its kind.
 */
package com.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.library.util.ToastUtil;

/**
 * Messages of the forward screen: FORWARDED (the forward went through), CIRCLES_LOADED (the user's
 * circles arrived in circles), CIRCLE_SELECTED (a circle row was tapped) and FAILED (text in obj).
 */
class ForwardPublishHandler extends Handler {
    static final int FORWARDED = 1;
    static final int CIRCLES_LOADED = 2;
    static final int CIRCLE_SELECTED = 3;
    static final int FAILED = 4;
    private final PlayAudio_AudioForwardPublishActivity activity;

    ForwardPublishHandler(PlayAudio_AudioForwardPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Closing the dialog comes first for every kind of message, so a FAILED or FORWARDED
        // result always ends the wait.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        switch (msg.what) {
        case FORWARDED:
            ToastUtil.show(activity, "转发成功");
            activity.finish();
            break;
        case CIRCLES_LOADED:
            // A null or empty circle list only shows a toast and leaves the list view as it was.
            if (activity.circles == null || activity.circles.isEmpty()) {
                ToastUtil.show(activity, "你还没有加入圈子");
                break;
            }
            // The adapter is created on the first non-empty result and only refreshed after that.
            if (activity.adapter == null) {
                activity.adapter = activity.new PublishCircleAdapter();
                activity.circleListView.setAdapter(activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
            activity.circleListView.setVisibility(View.VISIBLE);
            break;
        case CIRCLE_SELECTED:
            // Choosing a circle sets the publish type to 1, the value ForwardSubmitThread checks
            // to send to the selected circle's group instead of group 0.
            activity.publishType = 1;
            activity.publishSubType = 0;
            activity.selectResultView.setText(activity.selectedCircle.getGroupName());
            activity.updatePublishTypeView();
            activity.adapter.notifyDataSetChanged();
            break;
        case FAILED:
            ToastUtil.show(activity, (String) msg.obj);
            break;
        default:
            break;
        }
    }
}
