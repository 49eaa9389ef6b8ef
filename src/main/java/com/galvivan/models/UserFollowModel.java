/*
 * Sends follow and unfollow requests for a user and, when the server confirms, keeps the local
 * attention table and radio notice table in step with the result. Each call fills in an Attention
 * from the given Users, then passes a snapshot copy of this model as the socket listener, so the
 * reply is handled by success or failed on that copy. success sorts replies by message type: a
 * confirmed follow inserts the attention row and a notice, and a confirmed unfollow deletes both.
 * The caller's FollowCallback gets onSuccess or onFailure for each handled reply, while a reply of
 * any other type gets no callback.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.resp.FollowUserResp;
import Jjd.messagePush.vo.user.resp.UnFollowUserResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Attention;
import com.galvivan.bean.RadioNotice;
import com.galvivan.bean.Users;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.RadioNoticeDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 关注和取消关注操作
 */
public class UserFollowModel implements OnMinaCallBackInterface {
    private Context mContext;

    /**
     * mAttention, mUserId and mCallback hold one pending operation. Each request is answered by
     * its own copy of them, so a later follow or unFollow does not change an earlier reply's target.
     */
    private Attention mAttention;

    private long mUserId;

    private FollowCallback mCallback;
    private AttentionDao mAttentionDao;
	private RadioNoticeDao radioNoticeDao;

    /**
     * Every snapshot also runs this constructor, so each copy creates its own AttentionDao and
     * fetches the RadioNoticeDao from getInstance.
     */
    public UserFollowModel(Context context) {
		mContext = context;
        mAttentionDao = new AttentionDao(context);
		radioNoticeDao = RadioNoticeDao.getInstance(context);
    }

    /**
     * 关注
     * @param userId 当前用户
     * @param user 关注用户的相关属性
     */
    public void follow(long userId, Users user, FollowCallback callback) {
        mCallback = callback;
        mUserId = userId;
        mAttention = new Attention();
        mAttention.setUserId(user.getUserId());
        mAttention.setNickname(user.getNickname());
		mAttention.setAvatar(user.getAvatar());
		mAttention.setLevel(user.getLevel());
        mAttention.setSignature(user.getSignature());
        // followState true marks the row as followed. unFollow builds the same record with false.
        mAttention.setFollowState(true);
        mAttention.setOwnerId(userId);
        // The update time is in seconds: milliseconds divided by 1000, so 12345 ms becomes 12.
        mAttention.setUpdateTime(new Date().getTime() / 1000);

        // The request carries the current user and the target's id. The reply goes to the
        // snapshot, not to this object.
        SocketManager.getInstance(mContext).follow(userId, mAttention.getUserId(), snapshot());
    }

    /**
     * Copies the three per-request fields into a new model. The copy's DAOs are the ones its own
     * constructor created.
     */
    private UserFollowModel snapshot() {
        UserFollowModel op = new UserFollowModel(mContext);
        op.mAttention = mAttention;
        op.mUserId = mUserId;
        op.mCallback = mCallback;
        return op;
    }

    public interface FollowCallback{
        void onSuccess();
        void onFailure(String message);
    }

    /**
     * 取消关注
     * @param userId 当前用户
     * @param user 关注用户的相关属性
     */
    public void unFollow(long userId, Users user, FollowCallback callback) {
        mCallback = callback;
        mUserId = userId;
        mAttention = new Attention();
        mAttention.setUserId(user.getUserId());
        mAttention.setNickname(user.getNickname());
		mAttention.setAvatar(user.getAvatar());
		mAttention.setLevel(user.getLevel());
		mAttention.setSignature(user.getSignature());
		mAttention.setFollowState(false);
        mAttention.setOwnerId(userId);
        mAttention.setUpdateTime(new Date().getTime() / 1000);

        SocketManager.getInstance(mContext).unFollow(userId, mAttention.getUserId(), snapshot());
    }

    @Override
    public void loading() {
    }

    @Override
    public void success(MsgCmdVo obj) {
        try {
            // Only the two known reply types are handled. Any other type returns without calling
            // the callback.
            if (obj.getMsgType() == -268111863) {
				FollowUserResp tResp = IoHandler.getInstance().wire.
						parseFrom(obj.getMsg(), FollowUserResp.class);

				if (tResp.state == 200){
					mAttentionDao.insertAttention(mAttention);//插入关注列表数据库
					//插入更新列表
					RadioNoticeDao dao = RadioNoticeDao.getInstance(AppApplication.context);
					RadioNotice rn = new RadioNotice();
					rn.setAvatar(mAttention.getAvatar());
					// A null signature leaves voiceName unset. An empty one gets the fixed
					// placeholder text instead.
					if (mAttention.getSignature() != null){
						if (mAttention.getSignature().equals("")){
							rn.setVoiceName("TA很含蓄，都没有介绍自己");
						}else{
							rn.setVoiceName(mAttention.getSignature());
						}
					}
					rn.setUserId(mAttention.getUserId());
					rn.setReleaseTime(TimeUtils.getSystemTime());
					rn.setUpdateTime(TimeUtils.getSystemTime());
					// The owner id is taken from the application's current consumer, not from
					// mUserId.
					rn.setOwnId(AppApplication.consumer.getUserId());//当前用户id
					rn.setStatus(1);//关注
					rn.setLevel(mAttention.getLevel());
					rn.setNickName(mAttention.getNickname());
					rn.setAvatar(mAttention.getAvatar());

					List<RadioNotice> list = new ArrayList<RadioNotice>();
					list.add(rn);
					dao.insertRadioNotice(list, false);

					// Sets a global flag in BasicUtil to 1 once the notice has been stored.
					BasicUtil.message_radio_has_dynamic = 1;


					mCallback.onSuccess();

				}else{
					// The server's own msg is passed through as the failure text.
					mCallback.onFailure(tResp.msg);
				}

			} else if (obj.getMsgType() == -268111856) {
				UnFollowUserResp tResp = IoHandler.getInstance().wire.
						parseFrom(obj.getMsg(), UnFollowUserResp.class);

				if (tResp.state == 200){

					// Rows are matched by owner (mUserId) and target id. All notices for the
					// target are then removed.
					mAttentionDao.deleteAttention(mUserId, mAttention.getUserId());//删除关注列表数据库对象

					radioNoticeDao.deleteAll(mAttention.getUserId());

					mCallback.onSuccess();

				}else if (tResp.state == 401 && tResp.msg.equals("你还没有关注他(她)哦")){
					//删除关注表中的信息
					mAttentionDao.deleteAttention(mUserId, mAttention.getUserId());
					// State 401 with that exact message still clears the local rows and notices,
					// yet the caller gets onFailure with the server's message.
					radioNoticeDao.deleteAll(mAttention.getUserId());
					mCallback.onFailure(tResp.msg);
				}else{
					mCallback.onFailure(tResp.msg);
				}

			}

        } catch (IOException e) {
			e.printStackTrace();
			// A parse error reports the generic failure text to the caller.
			mCallback.onFailure("操作失败");
		}
    }

    @Override
    public void failed(int code) {
        // The failure code is dropped, and the callback only gets the generic text.
        mCallback.onFailure("操作失败");
    }

}
