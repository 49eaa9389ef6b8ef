/*
 * Makes the same request as AudioFirstLoadThread, but for the user home screen. The page and page
 * size come from audioPage and the viewed user from activity.user.getId(). Results go into
 * audioBuffer and reach the home screen's handler as AUDIO_LOADED. A non-200 state, a missing
 * result, a caught exception or a failed call posts AUDIO_FAILED, and an answer of another message
 * type posts nothing.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.user.resp.UserVoiceListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Requests page audioPage.getPage() of the user's voices into audioBuffer, sets the page count as
 * audioPage's total and tells the handler (UserHomeHandler.AUDIO_LOADED or AUDIO_FAILED).
 */
class AudioLoadThread extends Thread {
    private final UserHomePageActivity activity;

    AudioLoadThread(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SocketManager.getInstance(activity).getUserVoiceList(AppApplication.currentUser.getUserId(), activity.user.getId(),
                0L, activity.audioPage.getPage(), activity.audioPage.getPageSize(), 0L, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() != AudioFirstLoadThread.USER_VOICE_LIST) {
                            return;
                        }
                        try {
                            UserVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UserVoiceListResp.class);
                            if (resp.state != null && resp.state == 200L && resp.result != null) {
                                // Page count unboxed and narrowed to int; a null value throws and
                                // ends as AUDIO_FAILED.
                                activity.audioPage.setTotal((int) (long) resp.result.pageCount);
                                // Locked on the buffer itself, so code that drains it under the
                                // same lock never sees a half-added page.
                                synchronized (activity.audioBuffer) {
                                    for (UserVoiceListResp.ObjVoice voice : resp.result.objVoice) {
                                        activity.audioBuffer.add(AudioFirstLoadThread.toAudio(voice));
                                    }
                                }
                                // Returning here keeps the failure message below from also being
                                // sent.
                                activity.handler.sendEmptyMessage(UserHomeHandler.AUDIO_LOADED);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.handler.sendEmptyMessage(UserHomeHandler.AUDIO_FAILED);
                    }

                    @Override
                    public void failed(int code) {
                        activity.handler.sendEmptyMessage(UserHomeHandler.AUDIO_FAILED);
                    }
                });
    }
}
