package com.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.entity.NativeAudio;

/**
 * The list adapter reports a picked row (message 333, the position in obj): it becomes the audio
 * the publish button sends.
 */
class NativeAudioShowHandler extends Handler {
    private static final int MSG_SELECTED = 333;
    private final NativeAudioShowActivity activity;

    NativeAudioShowHandler(NativeAudioShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SELECTED) {
            activity.selectedAudio = (NativeAudio) activity.matchedAudios.get((Integer) msg.obj);
        }
    }
}
