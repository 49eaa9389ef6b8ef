/*
 * Deletes a collect folder on the server over the shared socket and, once the server answers with
 * state 200, removes the folder and all of its saved voices from the local tables before calling
 * onSuccess. Any other state passes the server's message to onFailure, while a parse error or a
 * transport failure gives a fixed message.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.resp.DeleteFavoritesForIdResp;

import android.content.Context;

import com.galvivan.db.CollectDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 删除收藏夹Model
 * 包括：
 * 1.删除收藏夹
 */
public class DelCollectModel {

    private Context mContext;
    private DelCollectCallback mCallback;
    private long mUserId;
    private CollectDao mCollectDao;
    private CollectVoiceDao mCollectVoiceDao;

    public interface DelCollectCallback {
        void onSuccess();
        void onFailure(String message);
    }

    public DelCollectModel(Context context) {
        mContext = context;
        mCollectDao = new CollectDao(context);
        mCollectVoiceDao = new CollectVoiceDao(context);
    }

    /**
     * 删除收藏夹
     * @param userId 用户ID
     * @param collectId 收藏夹ID
     */
    public void delCollect(long userId, final long collectId, DelCollectCallback callback) {
        mCallback = callback;
        // Stored on the model and read in the reply, so a newer call replaces the user id used by
        // a pending reply; collectId is captured per call instead.
        mUserId = userId;
        SocketManager.getInstance(mContext).delCollect(userId, collectId, new OnMinaCallBackInterface() {
            @Override
            public void loading() { }

            @Override
            public void success(MsgCmdVo msg) {
                try {
                    // Replies of other types are ignored and no callback fires.
                    if (msg.getMsgType() == -268111788) {
                        DeleteFavoritesForIdResp resp = IoHandler.getInstance().wire.parseFrom(
                                msg.getMsg(), DeleteFavoritesForIdResp.class);
                        if (resp.state == 200) {

                            // Both tables are cleared only after the server confirms, so a failed
                            // request leaves local data untouched.
                            mCollectDao.deleteCollect(mUserId, collectId);
                            mCollectVoiceDao.deleteCollectVoice(mUserId, collectId);
                            mCallback.onSuccess();
                        } else {
                            mCallback.onFailure(resp.msg);
                        }
                    }
                } catch (IOException e) {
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
