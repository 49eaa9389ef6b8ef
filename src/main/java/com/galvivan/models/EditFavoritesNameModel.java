/*
 * Renames a favorite folder on the server and, on a 200 reply, writes the new name into the local
 * folder row's collectName field. The instance serves as its own socket callback, so editName
 * stores the user id, folder id, name and callback in fields for success to read. A second call
 * before the reply overwrites all of them.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.req.EditFavoritesNameForIdReq;
import Jjd.messagePush.vo.user.resp.EditFavoritesNameForIdResp;

import android.content.Context;

import com.galvivan.db.FavoriteDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class EditFavoritesNameModel implements OnMinaCallBackInterface {

    private Context context;
    private EditFavoritesNameCallback callback;
    private FavoriteDao favoritesDao;
    private long userId;
    private long favoriteId;
    private String newName;

    public EditFavoritesNameModel(Context context) {
        this.context = context;
        favoritesDao = new FavoriteDao(context);
    }

    public void editName(long userId, long favoriteId, String newName, EditFavoritesNameCallback callback) {
        this.callback = callback;
        this.userId = userId;
        this.favoriteId = favoriteId;
        this.newName = newName;
        EditFavoritesNameForIdReq req = new EditFavoritesNameForIdReq.Builder()
                .userId(userId)
                .favoriteId(favoriteId)
                .newFavoriteName(newName)
                .build();
        // The message code sent here is the one success checks; replies carrying another code are
        // dropped without a callback.
        SocketManager.getInstance(context).sendRequest(-268111787, req.toByteArray(), this);
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msgCmdVo) {
        try {
            if (-268111787 == msgCmdVo.getMsgType()) {
                EditFavoritesNameForIdResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),EditFavoritesNameForIdResp.class);
                // Only a 200 reply changes local data; every other state passes the server's msg
                // to onFailure.
                if (resp.state == 200) {
                    String[] keys = {"collectName"};
                    String[] pastes = {newName};

                    favoritesDao.updateFields(userId,favoriteId,keys,pastes);

                    callback.onSuccess();
                } else {
                    callback.onFailure(resp.msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Parse and transport failures report the same generic text.
            callback.onFailure("操作失败");
        }
    }

    @Override
    public void failed(int error) {
        callback.onFailure("操作失败");
    }

    public interface EditFavoritesNameCallback {
        void onSuccess();

        void onFailure(String error);
    }

}
