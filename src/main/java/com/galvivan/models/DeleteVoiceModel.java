/*
 * Deletes a published voice on the server. It uses one of two requests, each with its own message
 * code: a live-delete request when type is 2, and a voice-delete request otherwise. On a 200 reply
 * both paths remove the voice from the local published-voice table. When the item is not a
 * forward, they also delete its like record and remove it from the friend voice cache of the
 * logged-in user. The two paths differ in failure handling: the live path reports generic text for
 * non-200 replies and catches only IOException, while the other passes the server's msg and
 * catches any Exception.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.live.req.LiveDeleteReq;
import Jjd.messagePush.vo.live.resp.LiveDeleteResp;
import Jjd.messagePush.vo.voice.req.DelVoiceReq;
import Jjd.messagePush.vo.voice.resp.DelVoiceResp;

import android.content.Context;
import android.util.Log;

import com.galvivan.application.AppApplication;
import com.galvivan.db.LikeStore;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.db.FriendVoiceCache;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class DeleteVoiceModel {
    private Context context;
    private LikeStore recordDao;
    private PublishedVoiceDao voiceDao;
    private FriendVoiceCache cacheDao;

    private DeleteVoiceCallback callback;

    public DeleteVoiceModel(Context context) {
        this.context = context;
        voiceDao = new PublishedVoiceDao(context);
        recordDao = LikeStore.getInstance(context);
        cacheDao = FriendVoiceCache.getInstance(context);
    }

    /**
     * type decides the request kind and is also passed to the local deletes, so the same value
     * must be used both here and where the rows were stored.
     */
    public void deleteVoice(final long userId, final long voiceId, final boolean isForward, final long type, DeleteVoiceCallback callback) {
        this.callback = callback;
        if (type==2L){
            LiveDeleteReq req = new LiveDeleteReq(userId, voiceId, isForward);
            // This path gets the socket manager with the application context instead of the
            // context held by this model.
            SocketManager.getInstance(AppApplication.appContext).sendRequest(-266997739, req.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }
                @Override
                public void success(MsgCmdVo msgCmdVo) {

                    if (-266997739 == msgCmdVo.getMsgType()) {
                        try {
                            LiveDeleteResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveDeleteResp.class);
                            long state = resp.state;
                            Log.d("OrderLiveModel","state:"+state);
                            if (state == 200) {
                                voiceDao.deleteVoice(userId, voiceId,type);
                                // A forwarded voice only removes the published entry. Like records
                                // and the friend cache are cleared only for a non-forward
                                // deletion.
                                if (!isForward) {
                                    // The like record is keyed by the string forms of the id and
                                    // type, for example voice 42 and type 2 become "42" and "2".
                                    recordDao.deleteRecord(String.valueOf(voiceId), String.valueOf(type));
                                    cacheDao.removeVoice(AppApplication.currentUser.getUserId(), voiceId);
                                }
                                DeleteVoiceModel.this.callback.onSuccess();
                            } else {
                                // The live path discards the server's message and reports the
                                // generic text.
                                DeleteVoiceModel.this.callback.onFailure("操作失败");
                            }
                        } catch (IOException e) {
                            DeleteVoiceModel.this.callback.onFailure("操作失败");
                        }
                    }
                }

                @Override
                public void failed(int error) {
                    DeleteVoiceModel.this.callback.onFailure("操作失败");
                }
            });
        }else {
            DelVoiceReq req = new DelVoiceReq.Builder()
                    .userId(userId)
                    .voiceId(voiceId)
                    .isForward(isForward)
                    .build();
            SocketManager.getInstance(context).sendRequest(-268046327, req.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }

                @Override
                public void success(MsgCmdVo msgCmdVo) {
                    try {
                        if (-268046327 == msgCmdVo.getMsgType()) {
                            DelVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), DelVoiceResp.class);
                            if (resp.state == 200) {
                                voiceDao.deleteVoice(userId, voiceId,type);
                                if (!isForward) {
                                    recordDao.deleteRecord(String.valueOf(voiceId),String.valueOf(type));
                                    cacheDao.removeVoice(AppApplication.currentUser.getUserId(), voiceId);
                                }
                                DeleteVoiceModel.this.callback.onSuccess();
                            } else {
                                DeleteVoiceModel.this.callback.onFailure(resp.msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeleteVoiceModel.this.callback.onFailure("操作失败");
                    }
                }

                @Override
                public void failed(int error) {
                    DeleteVoiceModel.this.callback.onFailure("操作失败");
                }
            });
        }

    }

    public interface DeleteVoiceCallback {
        void onSuccess();

        void onFailure(String error);
    }
}
