/*
 * Renames a collection on the server and then mirrors the new name into the local collection
 * table. The edit call saves its arguments in fields and registers this object as the socket
 * callback. The response handler later reads those fields, so each call overwrites the values that
 * the next response will use. The result reaches the caller through EditCollectNameCallback.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.resp.EditFavoritesNameForIdResp;

import android.content.Context;

import com.galvivan.db.CollectDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class EditCollectNameModel implements OnMinaCallBackInterface {

    private Context mContext;
    private EditCollectNameCallback mCallback;
    private CollectDao mCollectDao;

    private long mUserId;
    private long mCollectId;
    private String mNewCollectName;

    public EditCollectNameModel(Context context) {
        mContext = context;
        mCollectDao = new CollectDao(context);
    }

    public void editCollectName(long userId, long collectId, String newCllectName, EditCollectNameCallback
            callback) {
        mCallback = callback;
        mUserId = userId;
        mCollectId = collectId;
        mNewCollectName = newCllectName;
        // The reply comes back asynchronously through success or failed on this object.
        SocketManager.getInstance(mContext).editCollectName(userId, collectId, newCllectName, this);
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msg) {
        try {
            // Replies of any other message type are ignored, and neither callback fires.
            if (msg.getMsgType() == -268111787) {
                EditFavoritesNameForIdResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),
                        EditFavoritesNameForIdResp.class);
                // The local row changes only after the server accepts the rename, so a rejected
                // rename leaves the database unchanged.
                if (resp.state == 200) {
                    // update数据库
                    String[] fileds = {"collectName"};
                    // Column names and values are parallel arrays, matched by index.
                    String[] beUpdate = {mNewCollectName};
                    mCollectDao.updateCollect(mUserId, mCollectId, fileds, beUpdate);
                    // 成功回调
                    mCallback.onSuccess();
                } else {
                    // 失败回调
                    mCallback.onFailure(resp.msg);
                }
            }
        } catch (IOException e) {
            // A reply that cannot be decoded is reported as the same generic failure as a
            // transport error.
            e.printStackTrace();
            mCallback.onFailure("操作失败");
        }
    }

    /**
     * The response code is dropped, and the caller sees only the generic failure text.
     */
    @Override
    public void failed(int respCode) {
        // 失败回调
        mCallback.onFailure("操作失败");
    }

    public interface EditCollectNameCallback {
        void onSuccess();

        void onFailure(String msg);
    }
}
