/*
 * Loads details of the users the current user follows, in slices of at most 50 ids from a shared
 * id list, and stores them as Attention rows. run sends one slice over SocketManager with this
 * object as callback. success parses the reply, stores lastReqTime under "attention" and inserts
 * the rows. It then starts a new thread for the next slice or, after the last slice, sets the
 * per-user "followInited" preference and sends message 400. Failures, parse errors and non-200
 * states send the same slice again through retry.
 */
package com.galvivan.thread;

import Jjd.messagePush.vo.user.req.UserListFollowingInitReq;
import Jjd.messagePush.vo.user.resp.UserListFollowingResp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Attention;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetFollowListThread extends Thread
	implements OnMinaCallBackInterface {
	private Context mContext;
	private Handler mHandler;
	private CacheControllerDao mCacheControlDao;
	private AttentionDao mAttentionDao;
	private int mStartIndex, mEndIndex;
	private List<Long> mUserIdArray;
	private static final int MAX_RETRIES = 3;
	private int mRetryCount;

	public GetFollowListThread(Context context, Handler handler,
		int startIndex, List<Long> userIdArray) {
		mContext = context;
		mHandler = handler;
		mCacheControlDao = CacheControllerDao.getInstance(mContext);
		mAttentionDao = new AttentionDao(mContext);
		mStartIndex = startIndex;
		mUserIdArray = userIdArray;
		// The slice ends 50 ids after the start or at the end of the list: with 120 ids, start 0
		// gives 0 to 50 and start 100 gives 100 to 120. startIndex must not exceed the list size,
		// or subList in run throws.
		mEndIndex = mStartIndex + 50 >= mUserIdArray.size() ? mUserIdArray.size() : mStartIndex + 50;
	}

	@Override
	public void run() {
		Log.d("GetFollowListThread",mUserIdArray.subList
			(mStartIndex, mEndIndex).toString());

		final int msgType = -268111848;
		final UserListFollowingInitReq req = new UserListFollowingInitReq
			.Builder()
			.userId(AppApplication.consumer.getUserId())
			.userIdArray(mUserIdArray.subList(mStartIndex, mEndIndex))
			.build();
		SocketManager socketManager = SocketManager.getInstance(mContext);
		socketManager.sendRequest(msgType, req.toByteArray(), this);
	}

	@Override
	public void loading() {

	}

	@Override
	public void success(MsgCmdVo msg) {
		// A null message is dropped: there is no retry, no preference write and no message 400.
		if (msg != null) {
			try {
				UserListFollowingResp response =
					IoHandler.getInstance().wire.parseFrom
						(msg.getMsg(), UserListFollowingResp.class);
				if (response.state == 200) {
					long lastReqTime = response.result.lastReqTime;
					List<UserListFollowingResp.ObjFollowing>
						objFollowings = response.result.objFollowing;
					mCacheControlDao.
						updateUpdateTime("attention", lastReqTime);

					List<Attention> attentionList = new ArrayList<>();
					for (UserListFollowingResp.ObjFollowing
						objFollowing : objFollowings) {
						Attention friend = new Attention();
						friend.setUserId(objFollowing.userId);
						friend.setNickname(objFollowing.nickname);
						friend.setAvatar(BasicUtil
							.getPictureAddress(objFollowing.avatar));
						friend.setLevel(objFollowing.level);
						friend.setSignature(objFollowing.signature);
						friend.setFollowState(objFollowing.followState);
						friend.setOwnerId(AppApplication.consumer.getUserId());
						// Each row keeps the server's followerTime for that entry, while
						// lastReqTime goes only to the cache controller.
						friend.setUpdateTime(objFollowing.followerTime);
						attentionList.add(friend);
					}
					if (attentionList.size() > 0) {
						mAttentionDao.insertAttentionList(attentionList);
					}
					// The next slice starts where this one ended and begins with a retry count of
					// zero.
					if (mEndIndex < mUserIdArray.size()) {
						new GetFollowListThread(mContext, mHandler, mEndIndex,
							mUserIdArray).start();
					} else {
						SharedPreferences sp = mContext.getSharedPreferences
							("galvivan", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(AppApplication.consumer.getUserId()
							+ "followInited", true);
						editor.apply();

						if (mHandler != null) {
							mHandler.sendEmptyMessage(400);
						}
					}
				} else {
					// Any state other than 200 requests the same batch again on a new thread,
					// at most MAX_RETRIES times.
					retry();
				}
			} catch (IOException e) {
				e.printStackTrace();
				retry();
			}
		}
	}

	@Override
	public void failed(int respCode) {
		retry();
	}

	/**
	 * After MAX_RETRIES the chain ends with message 400 but without the flag, so the caller
	 * reloads what is stored instead of waiting.
	 */
	private void retry() {
		if (mRetryCount < MAX_RETRIES) {
			GetFollowListThread thread = new GetFollowListThread(mContext,
				mHandler, mStartIndex, mUserIdArray);
			// The copy counts one more attempt, so a slice is sent at most four times: the first
			// try plus counts 1, 2 and 3. The thread at count 3 gives up on its next failure.
			thread.mRetryCount = mRetryCount + 1;
			thread.start();
		} else if (mHandler != null) {
			mHandler.sendEmptyMessage(400);
		}
	}
}
