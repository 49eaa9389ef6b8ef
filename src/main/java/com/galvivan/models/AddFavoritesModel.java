/*
 * Creates a favorite folder on the server and, on a 200 reply, inserts a matching local folder
 * row. The row has the server-assigned id and time, the requested name, an empty cover and id
 * list, and a count of 0. The instance itself is the socket callback, so the user id, name and
 * callback saved by addFavorite are what success reads when the reply comes.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.req.AddFavoritesReq;
import Jjd.messagePush.vo.user.resp.AddFavoritesResp;

import android.content.Context;

import com.galvivan.db.FavoriteDao;
import com.galvivan.entity.FavoriteEntity;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class AddFavoritesModel implements OnMinaCallBackInterface {

    private AddFavoritesCallback callback;
    private Context context;
    private long userId;
    private String favoriteName;
    private FavoriteDao favoritesDao;

    public AddFavoritesModel(Context context) {
        this.context = context;
        favoritesDao = new FavoriteDao(context);
    }

    /**
     * The arguments are saved in fields for success to use. A second call before the first reply
     * overwrites them, so the first reply would be stored under the second call's name and user.
     */
    public void addFavorite(long userId, String favoriteName, AddFavoritesCallback callback) {
        this.callback = callback;
        this.userId = userId;
        this.favoriteName = favoriteName;
        AddFavoritesReq req = new AddFavoritesReq.Builder()
                .userId(userId)
                .favoriteName(favoriteName)
                .build();
        SocketManager.getInstance(context).sendRequest(-268111789, req.toByteArray(), this);
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msgCmdVo) {
        try {
            if (-268111789 == msgCmdVo.getMsgType()) {
                AddFavoritesResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),AddFavoritesResp.class);
                // Any state other than 200 passes the server's msg to onFailure and writes nothing
                // locally.
                if (resp.state == 200) {
                    FavoriteEntity favorite = new FavoriteEntity();
                    favorite.setFavoriteId(resp.result.favoriteId);
                    favorite.setCollectName(this.favoriteName);
                    favorite.setCollectCover("");
                    favorite.setVoiceIdArray("");
                    favorite.setLastTime(resp.result.lastTime);
                    favorite.setVoiceCount(0L);
                    favorite.setUserId(this.userId);
                    favoritesDao.addFavorite(favorite);
                    this.callback.onSuccess();
                } else {
                    this.callback.onFailure(resp.msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Parse failures and transport failures both report the same generic text.
            this.callback.onFailure("操作失败");
        }
    }

    @Override
    public void failed(int error) {
        this.callback.onFailure("操作失败");
    }

    public interface AddFavoritesCallback {
        void onSuccess();

        void onFailure(String error);
    }

}
