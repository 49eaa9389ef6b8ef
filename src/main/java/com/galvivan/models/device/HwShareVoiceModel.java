/*
 * Shares a recorded voice item with a hardware device's group. The given AudioItem is stamped with
 * share details and the current user's profile, then a share request is sent over the socket
 * connection. On a 200 reply the item is saved to the local voice store. Progress, the decoded
 * reply state and transport failures are passed to a LongResultCallback.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwShareVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwShareVoiceResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.VoiceDao;
import com.galvivan.models.callback.LongResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HwShareVoiceModel {
    /**
     * Local voice storage, obtained once in the constructor and written from a background thread
     * after a successful share.
     */
    private VoiceDao voiceDao;
    private Context context;
    /**
     * Holds the most recently shared item so the saving thread can read it after the reply
     * arrives.
     */
    private AudioItem audio;

    public HwShareVoiceModel(Context context) {
        this.context = context;
        voiceDao = VoiceDao.getInstance(context);
    }

    /**
     * Changes the caller's AudioItem in place before sending, so the caller sees the new serial
     * number, share content, user id, time, nickname and avatar afterwards.
     * AppApplication.currentUser must be set, since its nickname, avatar and user id are read here
     * and when saving.
     */
    public void shareVoiceToGroup(final String serialNum, long userId, AudioItem audio, String shareContent, final LongResultCallback shareVoiceInterface) {
        audio.setSerialNum(serialNum);
        audio.setShareContent(shareContent);
        audio.setUserId(userId);
        audio.setShareTime(TimeUtil.getCurrentTime());
        audio.setUserNickname(AppApplication.currentUser.getNickname());
        audio.setUserAvatar(AppApplication.currentUser.getAvatar());

        this.audio = audio;

        HwShareVoiceReq req = new HwShareVoiceReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .voiceId(audio.getVoiceId())
                .shareContent(shareContent)
                .voiceType(audio.getVoiceType())
                .build();
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259882, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                shareVoiceInterface.loading();
            }

            @Override
            public void success(MsgCmdVo message) {
                if (message.getMsgType() == -267259882) {
                    HwShareVoiceResp resp;
                    try {
                        resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwShareVoiceResp.class);
                        // The callback receives every decoded state, including non-200 values,
                        // through success; failed is reached only with transport error codes.
                        shareVoiceInterface.success(resp.state);
                        if (resp.state == 200) {
                            // store the shared voice locally off the callback thread
                            new Thread(){
                                @Override
                                public void run() {
                                    List<AudioItem> list = new ArrayList<>();
                                    list.add(audio);
                                    // Saved as a one-element list under the device serial number
                                    // and the current user's id.
                                    voiceDao.saveVoices(list, serialNum, AppApplication.currentUser.getUserId());
                                }
                            }.start();
                        }
                    }catch (Exception e) {
                        // A decoding error is only logged, and the callback gets neither success
                        // nor failed in that case.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int errorCode) {
                shareVoiceInterface.failed(errorCode);
            }
        });
    }
}
