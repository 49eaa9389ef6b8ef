package com.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.library.util.ToastUtil;

/**
 * Messages of the recording page: LIMIT (the 10-minute limit was reached) stops recording;
 * PROGRESS (a playback position arrived) shows the time played and moves the waveform.
 */
class MessageHandler extends Handler {
    static final int LIMIT = 100;
    static final int PROGRESS = 101;
    private final RecordAudioActivity activity;

    MessageHandler(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case LIMIT:
            activity.timeLimitReached = true;
            if (RecordAudioActivity.recordState == 1) {
                activity.stopRecording();
            }
            ToastUtil.showToast(activity, "已达到录音时间限制");
            break;
        case PROGRESS:
            activity.durationText.setText(activity.formatTime(activity.playPosition / 1000));
            activity.updateWaveform();
            break;
        default:
            break;
        }
    }
}
