/*
 * Deletes a favorite folder on the server and, on a 200 reply, removes the local folder row and
 * every local voice record filed under it. The user id and callback are stored in fields that the
 * reply handler reads. A later call made before the reply arrives changes which user's rows are
 * removed and which callback is told.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.req.DeleteFavoritesForIdReq;
import Jjd.messagePush.vo.user.resp.DeleteFavoritesForIdResp;

import android.content.Context;

import com.galvivan.db.FavoriteDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class DeleteFavoritesModel {
    private Context context;
    private long userId;
    private FavoriteDao favoritesDao;
    private FavoriteVoiceRecordDao voiceDao;
    private DeleteFavoritesCallback callback;

    public DeleteFavoritesModel(Context context) {
        this.context = context;
        favoritesDao = new FavoriteDao(context);
        voiceDao = new FavoriteVoiceRecordDao(context);
    }

    public void deleteFavorite(long userId, final long favoriteId, DeleteFavoritesCallback callback) {
        this.callback = callback;
        this.userId = userId;
        DeleteFavoritesForIdReq req = new DeleteFavoritesForIdReq.Builder()
                .userId(userId)
                .favoriteId(favoriteId)
                .build();
        // The folder id is a final local, so it stays fixed per request, unlike userId, which is
        // read from the field when the reply arrives.
        SocketManager.getInstance(context).sendRequest(-268111788, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    if (-268111788 == msgCmdVo.getMsgType()) {
                        DeleteFavoritesForIdResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),DeleteFavoritesForIdResp.class);
                        if (resp.state == 200) {
                            // The folder row goes first, then its records; both use the user id
                            // stored when the request was sent.
                            favoritesDao.deleteFavorite(DeleteFavoritesModel.this.userId, favoriteId);
                            voiceDao.deleteByFavorite(DeleteFavoritesModel.this.userId, favoriteId);
                            DeleteFavoritesModel.this.callback.onSuccess();
                        } else {
                            // Non-200 replies pass the server's msg and leave local data
                            // untouched.
                            DeleteFavoritesModel.this.callback.onFailure(resp.msg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DeleteFavoritesModel.this.callback.onFailure("操作失败");
                }
            }

            @Override
            public void failed(int error) {
                DeleteFavoritesModel.this.callback.onFailure("操作失败");
            }
        });
    }

    public interface DeleteFavoritesCallback {
        void onSuccess();

        void onFailure(String error);
    }

}
