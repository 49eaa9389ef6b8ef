/*
 * Runs the forward request off the main thread and reports back only through activity.handler, so
 * all screen changes happen on the handler's looper. If the callback fails, the thread posts
 * FAILED with a network-error text. If the reply's status is not 200, it posts FAILED with a
 * forward-failed text. A status of 200 posts FORWARDED, and the handler then closes the screen.
 */
package com.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.models.callback.LongResultCallback;
import com.galvivan.models.group.ShareVoiceModel;

/**
 * Forwards the audio with commentText: to the chosen circle (publishType 1), or to the user's own
 * feed (group 0) when it is public.
 */
class ForwardSubmitThread extends Thread {
    private final PlayAudio_AudioForwardPublishActivity activity;

    ForwardSubmitThread(PlayAudio_AudioForwardPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Group 0 is used when publishType is not 1 or when no circle has been picked. For
        // example, publishType 1 with a null selectedCircle still forwards to group 0.
        long groupId = activity.publishType == 1 && activity.selectedCircle != null
                ? activity.selectedCircle.getGroupId() : 0L;
        new ShareVoiceModel(activity).shareVoice(groupId, AppApplication.currentUser.getUserId(), activity.audio,
                activity.commentText, new LongResultCallback() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void failed(int msgCode) {
                        activity.handler.obtainMessage(ForwardPublishHandler.FAILED, "网络连接失败").sendToTarget();
                    }

                    @Override
                    public void success(long status) {
                        if (status == 200) {
                            activity.handler.sendEmptyMessage(ForwardPublishHandler.FORWARDED);
                        } else {
                            activity.handler.obtainMessage(ForwardPublishHandler.FAILED, "转发失败").sendToTarget();
                        }
                    }
                });
    }
}
