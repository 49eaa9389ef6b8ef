/*
 * Sends follow and unfollow requests for a target user and, when the reply reports success,
 * mirrors the change into the local follow database and user store before telling the caller.
 * follow and unfollow each build a FollowRecord from the given UserInfo, store it together with
 * the callback and followId in fields, and send the request with this object as the socket
 * callback. success and failed then read those fields. Because the fields only hold the latest
 * call, one instance serves one request at a time: a second call before the first reply replaces
 * the record and callback that reply will use.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.req.FollowUserReq;
import Jjd.messagePush.vo.user.req.UnFollowUserReq;
import Jjd.messagePush.vo.user.resp.FollowUserResp;
import Jjd.messagePush.vo.user.resp.UnFollowUserResp;

import android.content.Context;

import com.galvivan.bean.FollowRecord;
import com.galvivan.bean.FollowedUser;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.db.FollowDatabase;
import com.galvivan.dao.UserDao;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 关注模型
 */
public class FollowModel implements OnMinaCallBackInterface {

    private Context context;
    /**
     * followId of the latest request; on unfollow success it is the first key passed to
     * followDb.delete.
     */
    private long userId;
    /**
     * Record built by the latest follow or unfollow call; success reads it to write or delete
     * local rows.
     */
    private FollowRecord followRecord;
    private FollowDatabase followDb;
    /**
     * Callback of the latest request; every reply branch and failed report to it, so it has to be
     * set before any reply arrives.
     */
    private FollowCallback callback;
    private UserDao userDao;

    /**
     * Creates its own FollowDatabase and takes the shared UserDao for the given context; both
     * serve the local mirror of follow state.
     */
    public FollowModel(Context context) {
        this.context = context;
        followDb = new FollowDatabase(context);
        userDao = UserDao.getInstance(context);
    }

    /**
     * 关注
     */
    public void follow(long followId, UserInfo user,FollowCallback callback) {
        if(followId==user.getUserId()){
            ToastUtil.show(context,"不能关注自己哦~");
        }
        this.callback = callback;
        userId = followId;
        //记录需要保存数据库的数据
        followRecord = new FollowRecord();
        // followUserId is the target user and userId is set to followId below, the same pair the
        // request carries.
        followRecord.setFollowUserId(user.getUserId());
        followRecord.setNickname(user.getNickname());
        followRecord.setAvatar(user.getAvatar());
        followRecord.setGender(user.getGender());
        followRecord.setSignature(user.getSignature());
        followRecord.setFollowed(true);
        followRecord.setUserId(followId);
        // Follow time is kept in whole seconds since the epoch; 1700000000123 ms becomes
        // 1700000000.
        followRecord.setFollowTime(new Date().getTime()/1000);

        FollowUserReq req = new FollowUserReq.Builder().userId(followId).followUserId(followRecord.getFollowUserId()).build();
        SocketManager.getInstance(context).sendRequest(-268111863, req.toByteArray(), this);
    }

        /**
         * 取消关注
         */
        public void unfollow(long followId,UserInfo user, FollowCallback callback) {
            this.callback = callback;
            userId = followId;
            //记录需要删除数据库的数据
            followRecord = new FollowRecord();
            followRecord.setFollowUserId(user.getUserId());
            followRecord.setNickname(user.getNickname());
            followRecord.setAvatar(user.getAvatar());
            followRecord.setGender(user.getGender());
            followRecord.setSignature(user.getSignature());
            // The unfollow record is not written anywhere; success uses only its followUserId and
            // the stored userId to delete rows.
            followRecord.setFollowed(false);
            followRecord.setUserId(followId);
            followRecord.setFollowTime(new Date().getTime()/1000);

            UnFollowUserReq req = new UnFollowUserReq.Builder().userId(followId)
                    .followUserId(followRecord.getFollowUserId())
                    .build();
            SocketManager.getInstance(context).sendRequest(-268111856, req.toByteArray(), this);
        }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo response) {
        try {
            // The reply's message type, not the method called last, picks the branch; a reply of
            // any other type matches neither branch, so the callback is not called for it.
            if (response.getMsgType() == -268111863) {
                FollowUserResp resp = IoHandler.getInstance().wire.parseFrom(response.getMsg(), FollowUserResp.class);
                // Only state 200 counts as success: the record goes into followDb and a
                // FollowedUser row into the user store before onSuccess, so the caller sees the
                // local data already updated.
                if (resp.state.longValue() == 200L) {
                    followDb.insert(followRecord);
                    // Follow success writes through a UserDao taken from the application context,
                    // while unfollow success uses the field set in the constructor.
                    UserDao userDao=UserDao.getInstance(AppApplication.appContext);
                    FollowedUser user=new FollowedUser();
                    user.setNickname(followRecord.getNickname());
                    // A null signature stays unset, an empty one gets a fixed placeholder text,
                    // and any other is copied as is.
                    if(followRecord.getSignature()!=null){
                        if(followRecord.getSignature().equals("")){
                            user.setSignature("TA很含蓄，都没有介绍自己");
                        }else{
                            user.setSignature(followRecord.getSignature());
                        }
                    }
                    // The stored row gets the target's id, the current account as owner, status 1,
                    // and create and update times from TimeUtil.now().
                    user.setUserId(followRecord.getFollowUserId());
                    user.setCreateTime(TimeUtil.now());
                    user.setUpdateTime(TimeUtil.now());
                    user.setOwnerId(AppApplication.account.getUserId());
                    user.setStatus(1);
                    user.setFollowTime(followRecord.getFollowTime());
                    user.setAvatar(followRecord.getAvatar());
                    user.setNickname(followRecord.getNickname());
                    List<FollowedUser> users=new ArrayList<>();
                    users.add(user);
                    userDao.insert(users,false);
                    // Sets the shared followRefreshFlag only after a successful follow; unfollow
                    // leaves it untouched.
                    AppConfig.followRefreshFlag=1;
                    callback.onSuccess();
                } else {
                    callback.onError(resp.msg);
                }
            }
            else if (response.getMsgType() == -268111856) {
                UnFollowUserResp resp = IoHandler.getInstance().wire.parseFrom(response.getMsg(), UnFollowUserResp.class);
                if(resp.state.longValue() == 200L){
                    followDb.delete(userId,followRecord.getFollowUserId());
                    userDao.delete(followRecord.getFollowUserId());
                    callback.onSuccess();
                }
                else if (resp.state.longValue() == 401L&&resp.msg.equals("你还没有关注他(她)哦")){
                    followDb.delete(userId,followRecord.getFollowUserId());
                    userDao.delete(followRecord.getFollowUserId());
                    callback.onError(resp.msg);
                }
                else {
                    callback.onError(resp.msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError("操作失败");
        }
    }


    @Override
    public void failed(int status) {
        // A send failure gives the same fixed text; the status code is not passed on.
        callback.onError("操作失败");
    }

    public interface FollowCallback {

        void onError(String message);

        void onSuccess();

    }

}
