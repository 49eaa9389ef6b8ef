/*
 * Creates a collect folder on the server over the shared socket and, once the server answers with
 * state 200, stores a matching empty folder in the local database before telling the caller. The
 * model itself is the socket callback, so addCollect records the user and name on fields that
 * success later reads to build the local row; a non-200 state, a parse error or a transport
 * failure calls onFailure.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.resp.AddFavoritesResp;

import android.content.Context;

import com.galvivan.bean.Collect;
import com.galvivan.db.CollectDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 收藏夹Model
 * 包括：
 * 1.添加收藏
 */
public class AddCollectModel implements OnMinaCallBackInterface {

    private Context mContext;
    private AddCollectCallback mCallback;
    private CollectDao mCollectDao;
    private String mCollectName;
    private long mUserId;

    public interface AddCollectCallback {
        void onSuccess();
        void onFailure(String message);
    }

    public AddCollectModel(Context context) {
        mContext = context;
        mCollectDao = new CollectDao(context);
    }

    /**
     * 添加收藏
     * @param userId 用户ID
     * @param collectName 收藏夹名
     */
    public void addCollect(long userId, String collectName, AddCollectCallback callback) {
        // These fields are read back in success, so a second addCollect before the reply arrives
        // makes both replies use the newer user and name.
        mCallback = callback;
        mUserId = userId;
        mCollectName = collectName;
        SocketManager.getInstance(mContext).addCollect(userId, collectName, this);
    }

    @Override
    public void loading() { }

    @Override
    public void success(MsgCmdVo msg) {
        try {
            // Replies of any other type are ignored and no callback fires.
            if (msg.getMsgType() == -268111789) {
                AddFavoritesResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), AddFavoritesResp.class);
                if (resp.state == 200) {
                    Collect collect = new Collect();
                    collect.setCollectId(resp.result.favoriteId);
                    collect.setCollectName(mCollectName);
                    // A new folder starts with no voices, an empty cover and a count of zero; only
                    // the id and update time come from the server.
                    collect.setVoiceIdArray("");
                    collect.setCollectCover("");
                    collect.setUpdateTime(resp.result.lastTime);
                    collect.setVoiceCount(0);
                    collect.setOwnerId(mUserId);
                    mCollectDao.insertCollect(collect);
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
}
