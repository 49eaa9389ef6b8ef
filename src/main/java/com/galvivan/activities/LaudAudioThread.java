/*
 * Sends the laud request for activity.audio on its own thread, with the current user's id, the
 * voice id, the voice type and the state. The callback clears activity.laudBusy on success and on
 * failure alike, so the button is freed whatever the answer. The reply's content is not read.
 */
package com.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Lauds (0) or withdraws the laud (1) of the audio; the laud button takes taps again once the
 * server has answered.
 */
class LaudAudioThread extends Thread {
    private final AudioPlayActivity activity;
    private final int state;

    LaudAudioThread(AudioPlayActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        // state is passed unchanged as the action value of the request.
        SocketManager.getInstance(activity).laudVoiceAction(AppApplication.currentUser.getUserId(),
                activity.audio.getVoiceId(), state, activity.audio.getVoiceType(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        activity.laudBusy = false;
                    }

                    @Override
                    public void failed(int code) {
                        activity.laudBusy = false;
                    }
                });
    }
}
