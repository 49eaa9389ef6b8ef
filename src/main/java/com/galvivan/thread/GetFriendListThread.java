/*
 * Loads the current user's friends in slices of at most 50 ids from a shared id list and stores
 * them through FriendDao. Despite the name it is not a Thread: run, the next slice and every retry
 * execute on whatever thread calls them, and the later ones run on the thread that delivers the
 * socket callback. success accepts only replies of its own message type, records lastReqTime under
 * "friend" and inserts the sorted rows. It then requests the next slice or, after the last one,
 * sets the per-user "friendInited" preference and sends message 400.
 */
package com.galvivan.thread;

import Jjd.messagePush.vo.user.req.UserListFriendInitReq;
import Jjd.messagePush.vo.user.resp.UserListFriendResp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Friend;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.FriendDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetFriendListThread implements OnMinaCallBackInterface {
	private Context mContext;
	private Handler mHandler;
	private CacheControllerDao mCacheControlDao;
	private FriendDao mFriendDao;
	private int mStartIndex, mEndIndex;
	private List<Long> mUserIdArray;
	private static final int MAX_RETRIES = 3;
	private int mRetryCount;

	public GetFriendListThread(Context context, Handler handler,
		int startIndex, List<Long> userIdArray) {
		mContext = context;
		mHandler = handler;
		mCacheControlDao = CacheControllerDao.getInstance(mContext);
		mFriendDao = new FriendDao(mContext);
		mStartIndex = startIndex;
		mUserIdArray = userIdArray;
		// The end is clamped to the list size: with 70 ids, start 50 gives the slice 50 to 70. An
		// empty list gives an empty slice from 0 to 0.
		mEndIndex = mStartIndex + 50 >= mUserIdArray.size() ? mUserIdArray.size() : mStartIndex + 50;
	}

	public void run() {
		final int msgType = -268111849;
		final UserListFriendInitReq req = new UserListFriendInitReq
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
		// Replies of another message type, like a null reply, are ignored, with no retry and no
		// message 400.
		if (msg != null && msg.getMsgType() == -268111849) {
			try {
				UserListFriendResp response =
					IoHandler.getInstance().wire.parseFrom
						(msg.getMsg(), UserListFriendResp.class);
				if (response.state == 200) {
					long lastReqTime = response.result.lastReqTime;
					List<UserListFriendResp.ObjFriend>
						objFriends = response.result.objFriend;
					mCacheControlDao.
						updateUpdateTime("friend", lastReqTime);

					List<Friend> friendList = new ArrayList<>();
					for (UserListFriendResp.ObjFriend
						objFriend : objFriends) {
						Friend friend = new Friend();
						friend.setUserId(objFriend.userId);
						friend.setNickname(objFriend.nickname);
						friend.setAvatar(BasicUtil
							.getPictureAddress(objFriend.avatar));
						friend.setLevel(objFriend.level);
						friend.setSignature(objFriend.signature);
						friend.setCommonFriendCount(objFriend
							.commonFriendCount);
						friend.setFriendState(objFriend.friendState);
						// A null followState is skipped, so the Friend keeps whatever value it
						// holds by default.
						if (objFriend.followState != null) {
							friend.setFollowState(objFriend.followState);
						}
						friend.setOwnerId(AppApplication.consumer.getUserId());
						// Every row in the batch shares lastReqTime as its update time, unlike
						// friendTime, which is set per entry.
						friend.setUpdateTime(lastReqTime);
						friend.setFriendTime(objFriend.friendTime);
						friendList.add(friend);
					}
					if (friendList.size() > 0) {
						// Rows are put in Friend's natural order before insertion, so Friend must
						// be Comparable for this call.
						Collections.sort(friendList);
						mFriendDao.insertFriendList(friendList);
					}
					if (mEndIndex < mUserIdArray.size()) {
						// run is called directly, so the next request goes out on the callback's
						// thread with a retry count of zero.
						new GetFriendListThread(mContext, mHandler, mEndIndex,
							mUserIdArray).run();
					} else {
						SharedPreferences sp = mContext.getSharedPreferences
							("galvivan", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(AppApplication.consumer.getUserId()
							+ "friendInited", true);
						editor.apply();

						if (mHandler != null) {
							mHandler.sendEmptyMessage(400);
						}
					}
				} else {
					// Any state other than 200 requests the same batch again, at most
					// MAX_RETRIES times.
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
	 * Requests the same batch again, at most MAX_RETRIES times. After that the chain ends with
	 * message 400 but without the flag, so the caller reloads what is stored instead of waiting.
	 */
	private void retry() {
		if (mRetryCount < MAX_RETRIES) {
			GetFriendListThread thread = new GetFriendListThread(mContext,
				mHandler, mStartIndex, mUserIdArray);
			thread.mRetryCount = mRetryCount + 1;
			// The retried request is sent at once on the current thread. The count passed on
			// allows at most three resends of one slice.
			thread.run();
		} else if (mHandler != null) {
			mHandler.sendEmptyMessage(400);
		}
	}
}
