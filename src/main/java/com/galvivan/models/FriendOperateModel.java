/*
 * Sends friend requests and friend deletions to the server and keeps the local friend table in
 * step with the results. After a reply with state 200, type 0 inserts a local friend row, type 3
 * deletes one, and any other type only reports success. The remaining methods are direct helpers
 * over FriendDao that callers can also use on their own. Results reach the caller through
 * OperateCallback on the socket callback's thread.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.resp.FriendResp;

import android.content.Context;

import com.galvivan.bean.Friend;
import com.galvivan.bean.Users;
import com.galvivan.db.FriendDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.Date;

public class FriendOperateModel {

    private Context mContext;
    private FriendDao mFriendDao;

    public FriendOperateModel(Context context) {
        mContext = context;
        mFriendDao = new FriendDao(context);
    }

    /**
     * user must not be null, because its id is read before the request is sent.
     */
    public void friendOperate(final long userId, final Users user, final long type, String msg,
                              final OperateCallback callback) {
        // The request always carries this fixed greeting text.
        SocketManager.getInstance(mContext).friendOperate(userId, user.getUserId(), type, "交个朋友吧~", new
                OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        try {
                            // Replies of any other message type are dropped without calling either
                            // callback.
                            if (msg.getMsgType() == -268111808) {
                                FriendResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), FriendResp
                                        .class);
                                LogUtil.d("+" + resp);
                                if (resp.state == 200) {
                                    if (type == 0) {
                                        // 添加好友
                                        addFriend(userId, user);
                                    } else if (type == 3) {
                                        // 删除好友
                                        delFriend(userId, user.getUserId());
                                    }
                                    callback.onSuccess();
                                } else {
                                    // If an add is rejected with this exact server text ("you have
                                    // already sent this request"), the local friend row is still
                                    // inserted, and the failure is then reported with the server
                                    // message.
                                    if (type == 0 && "您已经发送过此请求".equals(resp.msg)) {
                                        addFriend(userId, user);
                                    }
                                    callback.onFailure(resp.msg);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure("操作失败");
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // Only the code is logged, and the caller gets the generic failure text.
                        LogUtil.e("=" + respCode);
                        callback.onFailure("操作失败");
                    }
                });
    }

    /**
     * Reads only the local table and makes no server call.
     */
    public boolean hasFriend(long selfId, long userId) {
        return mFriendDao.hasFriend(selfId, userId);
    }

    public void addFriend(long selfId, Users user) {
        Friend friend = new Friend();
        friend.setUserId(user.getUserId());
        friend.setNickname(user.getNickname());
        friend.setAvatar(user.getAvatar());
        friend.setLevel(user.getLevel());
        friend.setSignature(user.getSignature());
        friend.setCommonFriendCount(user.getCommonFriendCount());
        // Every inserted row gets friendState 1, whatever the user object holds.
        friend.setFriendState(1);
        friend.setFollowState(user.getFollow_state());
        friend.setOwnerId(selfId);
        // Milliseconds are divided down to whole seconds, so for example 5250 ms becomes 5.
        friend.setUpdateTime(new Date().getTime() / 1000);
        mFriendDao.insertFriend(friend);
    }

    public void delFriend(long selfId, long friendId) {
        // Removes only the row owned by selfId, so another owner's row for the same friend stays.
        mFriendDao.deleteFriend(selfId, friendId);
    }

    public interface OperateCallback {
        void onSuccess();

        void onFailure(String msg);
    }
}
