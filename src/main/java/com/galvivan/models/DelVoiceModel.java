/*
 * Deletes a voice the user sent, by sending a DelVoiceReq over the shared socket and, on a state
 * 200 reply, removing it from the local released-voice table. When isForward is false it is also
 * removed from the group voice table; other states, parse errors and transport failures reach
 * onFailure.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.voice.req.DelVoiceReq;
import Jjd.messagePush.vo.voice.resp.DelVoiceResp;

import android.content.Context;

import com.galvivan.db.GroupVoiceDao;
import com.galvivan.db.ReleaseVoiceDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 删除发送的声音Model
 * 包括：
 * 1.删除发送的声音
 */
public class DelVoiceModel {
    private Context mContext;
    private DelVoiceCallback mCallback;
    private ReleaseVoiceDao mVoiceDao;
    /**
     * Obtained through getInstance, unlike mVoiceDao, which is created per model.
     */
    private GroupVoiceDao voiceDao;

    public interface DelVoiceCallback {
        void onSuccess();
        void onFailure(String message);
    }

    public DelVoiceModel(Context context) {
        mContext = context;
        mVoiceDao = new ReleaseVoiceDao(context);
        voiceDao=GroupVoiceDao.getInstance(context);
    }

    /**
     * 删除声音
     * @param userId 用户ID
     * @param voiceId 声音ID
     */
    public void delVoice(final long userId, final long voiceId, final boolean isForward,DelVoiceCallback callback) {
        mCallback = callback;
        DelVoiceReq req = new DelVoiceReq.Builder().userId(userId).voiceId(voiceId).isForward(isForward).build();
        // The request is sent and the reply matched under the same message type.
        SocketManager.getInstance(mContext).sendRequest(-268046327, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() { }

            @Override
            public void success(MsgCmdVo msg) {
                try {
                    if (msg.getMsgType() == -268046327) {
                        DelVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DelVoiceResp.class);
                        if (resp.state == 200) {

                            mVoiceDao.deleteVoice(userId, voiceId);
                            // A forwarded voice keeps its group voice row; only a voice deleted
                            // with isForward false is removed there, keyed by its id as text.
                            if(!isForward){
                                voiceDao.delete(String.valueOf(voiceId));
                            }

                            mCallback.onSuccess();
                        } else {
                            mCallback.onFailure(resp.msg);
                        }
                    }
                } catch (IOException e) {
                    // A reply that cannot be parsed is reported with a fixed message rather than
                    // the server's.
                    e.printStackTrace();
                    mCallback.onFailure("操作失败");
                }
            }

            @Override
            public void failed(int respCode) {
                mCallback.onFailure("操作失败");
            }
        });
    }
}
