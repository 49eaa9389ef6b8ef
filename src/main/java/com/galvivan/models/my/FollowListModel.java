/*
 * Loads the people a user follows, one page at a time, and reports results through the callback
 * set by the latest getUserList or refreshList call. For the logged-in user, pages come from the
 * local attention table on a worker thread, and an incremental server request runs when the cached
 * update time is too old or a refresh is asked for. For any other user, the page is requested from
 * the server over the socket. Every result is posted to mHandler, which calls the callback on the
 * thread that built the model. Page settings, counts and result lists are fields shared by the
 * threads, the socket callbacks and the handler.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.UserListFollowingReq;
import Jjd.messagePush.vo.user.resp.UserListFollowingIncResp;
import Jjd.messagePush.vo.user.resp.UserListFollowingResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Attention;
import com.galvivan.bean.Users;
import com.galvivan.contracts.IUserList;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.thread.GetFollowListThread;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FollowListModel implements IUserList.Model {

	private Context mContext;
	private int mPage, mPageSize;
	private long mUserId, mLastUpdTime = 0;
	private AttentionDao mAttentionDao;
	private long mTotalCount, mPageCount;
	/**
	 * The page handed to the callback: a database load puts a new list here, a server load clears
	 * and refills it.
	 */
	private ArrayList<Users> mUserList = new ArrayList<Users>();
	/**
	 * Every follow of the logged-in user, built after each database page load for local search.
	 */
	private ArrayList<Users> mSearchUserList = new ArrayList<Users>();
	/**
	 * Set by refreshList and cleared when a refresh's incremental request ends in a database
	 * reload.
	 */
	private boolean mIsRefresh = false;
	private CacheControllerDao mCacheControlDao;

	private IUserList.GetUserListCallback mCallback;

	public FollowListModel(Context context, AttentionDao attentionDao) {
		mContext = context;
		this.mAttentionDao = attentionDao;
		mCacheControlDao = CacheControllerDao.getInstance(context);
	}

	@Override
	public void getUserList(long userId, int page, int pageSize, IUserList.GetUserListCallback callback) {
		// Stored in fields because the threads and socket callbacks read them from here, not from
		// arguments.
		mCallback = callback;
		mUserId = userId;
		mPage = page;
		mPageSize = pageSize;

		// A server request for page 1 then starts from time zero.
		if (page == 1)
			mLastUpdTime = 0;

		if (userId == AppApplication.consumer.getUserId()) {

			// The cached page loads at once, whether or not the incremental check below starts a
			// request.
			getDataFromDB(false);

			if (mPage == 1) {
				// The stored time is parsed as seconds. For example, with now 1000, stored 400 and
				// interval 300, 600 exceeds 300 and the request starts.
				mLastUpdTime = Long.parseLong(mCacheControlDao.getUpdateTime("attention"));
				long now = new Date().getTime() / 1000;

				// Fetch incremental changes only when the cached list is older than the allowed interval
				if (now - mLastUpdTime > mCacheControlDao.getInterval("attention"))
					new GetFollowListIncThread().start();
			}
		} else {
			getFollowData(userId, page, pageSize);
		}
	}

	private void getFollowData(long userId, int page, int pageSize) {
		// The last request time sent comes from mLastUpdTime, not from a parameter.
		SocketManager.getInstance(mContext).getFollowList(AppApplication.consumer.getUserId(),
				userId, mLastUpdTime, page, pageSize, new OnMinaCallBackInterface() {

					@Override
					public void loading() {
						if (mHandler != null)
							mHandler.sendEmptyMessage(LOADING_CODE);
					}

					@Override
					public void success(MsgCmdVo msg) {
						try {
							// Replies of any other type are dropped without posting a message.
							if (msg != null && msg.getMsgType() == -268111865) {
								UserListFollowingResp resp = IoHandler.getInstance().wire
										.parseFrom(msg.getMsg(), UserListFollowingResp.class);

								long respCode = resp.state;

								// Only state 200 replaces the page and takes its counts from the
								// server; any other state reports the server's message as a
								// failure.
								if (respCode == 200) {
									mLastUpdTime = resp.result.lastReqTime;
									List<UserListFollowingResp.ObjFollowing> objFollowings = resp.result.objFollowing;
									mTotalCount = resp.result.totalCount;
									mPageCount = resp.result.pageCount;

									mUserList.clear();
									for (UserListFollowingResp.ObjFollowing objFollowing : objFollowings) {
										Users user = new Users();
										user.setUserId(objFollowing.userId);
										user.setNickname(objFollowing.nickname);
										user.setAvatar(BasicUtil.getPictureAddress(objFollowing.avatar));
										user.setLevel(objFollowing.level);
										user.setSignature(objFollowing.signature);
										user.setFollow_state(objFollowing.followState);
										user.setCanOperate(true);

										mUserList.add(user);
									}

									if (mHandler != null) {
										Message mMsg = mHandler.obtainMessage();
										mMsg.what = SUCCESS_CODE;
										// false marks a normal load, as opposed to an update after
										// a refresh.
										mMsg.obj = false;
										mHandler.sendMessage(mMsg);
									}
								} else
									sendFailMessage((int) respCode, resp.msg);
							}
						} catch (IOException e) {
							// A parse error is only printed; the callback receives neither success
							// nor failure.
							e.printStackTrace();
						}
					}

					@Override
					public void failed(int respCode) {
						// Codes other than 503, 504 and 501 are forwarded with an empty message.
						String msg = "";

						if (respCode == 503)
							msg = mContext.getResources().getString(R.string.overTime);
						else if (respCode == 504)
							msg = mContext.getResources().getString(R.string.noNetwork);
						else if (respCode == 501)
							msg = mContext.getResources().getString(R.string.connectFail);

						sendFailMessage(respCode, msg);
					}
				});
	}

	@Override
	public void refreshList(long userId, int page, int pageSize, IUserList.GetUserListCallback callback) {
		mCallback = callback;
		mUserId = userId;
		mPage = page;
		mPageSize = pageSize;
		mIsRefresh = true;
		// As in getUserList: another user's page 1 starts from time zero.
		if (page == 1)
			mLastUpdTime = 0;
		// A refresh always sends the incremental request, whatever the cache age, and mIsRefresh
		// makes its outcome reload the page.
		new GetFollowListIncThread().start();
	}

	@Override
	public void destroy() {

	}

	private void getDataFromDB(final boolean update) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<Users> users = new ArrayList<Users>();
				mTotalCount = mAttentionDao.getAttentionCount(mUserId);
				// For example, 23 follows with a page size of 10 give ceil(2.3) = 3 pages.
				mPageCount = (int) Math.ceil((double) mTotalCount / mPageSize);

				// New lists, so two reloads running at once do not fill the same ones.
				ArrayList<Users> pageUsers = new ArrayList<Users>();
				for (Attention attention : mAttentionDao.selectAttentionList(mUserId, mPage, mPageSize)) {
					Users user = new Users();
					user.setUserId(attention.getUserId());
					user.setNickname(attention.getNickname());
					user.setAvatar(attention.getAvatar());
					user.setLevel(attention.getLevel());
					user.setSignature(attention.getSignature());
					user.setFollow_state(attention.getFollowState());
					user.setCanOperate(true);

					pageUsers.add(user);
				}
				// Assigned before SUCCESS_CODE is posted, so the handler passes this page.
				mUserList = pageUsers;

				if (mHandler != null) {
					Message mMsg = mHandler.obtainMessage();
					mMsg.what = SUCCESS_CODE;
					mMsg.obj = update;
					mHandler.sendMessage(mMsg);
				}

				// Full list used for local searching
				ArrayList<Users> searchUsers = new ArrayList<Users>();
				// Using the total count as page size makes page 1 hold every row.
				for (Attention attention : mAttentionDao.selectAttentionList(mUserId, 1, (int) mTotalCount)) {
					Users user = new Users();
					user.setUserId(attention.getUserId());
					user.setNickname(attention.getNickname());
					user.setAvatar(attention.getAvatar());
					user.setLevel(attention.getLevel());
					user.setSignature(attention.getSignature());
					user.setFollow_state(attention.getFollowState());
					user.setCanOperate(true);

					searchUsers.add(user);
				}
				mSearchUserList = searchUsers;
				if (mHandler != null)
					mHandler.sendEmptyMessage(GET_LIST_FOR_SEARCH);
			}
		};
		thread.start();
	}

	private void sendFailMessage(int code, String msg) {
		if (mHandler != null) {
			Message mMsg = mHandler.obtainMessage();
			// The code goes in arg1: what stays 0, which no message constant uses.
			mMsg.arg1 = code;
			mMsg.obj = msg;
			mHandler.sendMessage(mMsg);
		}
	}

	/**
	 * Sends the incremental request on its own thread and is also the socket callback for the
	 * reply.
	 */
	class GetFollowListIncThread extends Thread implements OnMinaCallBackInterface {

		public GetFollowListIncThread() {
		}

		@Override
		public void run() {

			// If mUserId is not the logged-in user, this falls back to a normal page request.
			if (AppApplication.consumer.getUserId() == mUserId) {

				// The stored time is read again, so the request asks for changes since the last
				// accepted incremental reply.
				mLastUpdTime = Long.parseLong(mCacheControlDao.getUpdateTime("attention"));

				try {
					UserListFollowingReq req = new UserListFollowingReq.Builder()
							.loginUserId(AppApplication.consumer.getUserId())
							.userId(mUserId)
							.lastReqTime(mLastUpdTime)
							.page(mPage)
							.pageSize(mPageSize)
							.build();
					SocketManager.getInstance(mContext).sendRequest(-268111799, req.toByteArray(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				getFollowData(mUserId, mPage, mPageSize);

			}
		}

		@Override
		public void loading() {
			if (mHandler != null)
				mHandler.sendEmptyMessage(LOADING_CODE);
		}

		@Override
		public void success(MsgCmdVo msg) {
			try {
				if (msg != null && msg.getMsgType() == -268111799) {
					UserListFollowingIncResp incResp = IoHandler.getInstance().wire
							.parseFrom(msg.getMsg(), UserListFollowingIncResp.class);

					if (incResp.state == 200) {
						long lastReqTime = incResp.result.lastReqTime;
						// The stored time moves forward as soon as state is 200, before the
						// changed entries are fetched.
						mCacheControlDao.updateUpdateTime("attention", lastReqTime);

						List<Long> followIdArray = incResp.result.userIdArray;

						if (followIdArray == null || followIdArray.isEmpty()) {
							// With no changes, only a refresh reloads the database; getUserList
							// has already loaded it.
							if (mIsRefresh) {
								getDataFromDB(true);
								mIsRefresh = false;
							}
						} else {
							// Changed ids go to GetFollowListThread with mHandler; mIsRefresh
							// stays set in this branch.
							GetFollowListThread thread = new GetFollowListThread(mContext, mHandler, 0, followIdArray);
							thread.start();
						}
					} else {
						if (mIsRefresh) {
							getDataFromDB(true);
							mIsRefresh = false;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A parse error during a refresh still falls back to the cached page.
				if (mIsRefresh) {
					getDataFromDB(true);
					mIsRefresh = false;
				}
			}
		}

		@Override
		public void failed(int respCode) {
			// Outside a refresh, a failure posts nothing; during one, the cached page is shown
			// again.
			if (mIsRefresh) {
				getDataFromDB(true);
				mIsRefresh = false;
			}
		}
	}

	/**
	 * Values for Message.what; none is 0, which sendFailMessage uses for failures.
	 */
	private static final int LOADING_CODE = 0x64;
	private static final int SUCCESS_CODE = 0xc8;
	private static final int UPDATE_VIEW = 0x190;
	private static final int GET_LIST_FOR_SEARCH = 0x12c;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Failures arrive with what 0 and their status code in arg1, so a code of 100, 200,
			// 300 or 400 cannot be taken for one of the message constants.
			switch (msg.what) {
				case LOADING_CODE:
					mCallback.onLoading();
					break;
				case SUCCESS_CODE:
					// Every SUCCESS_CODE posted in this class carries a Boolean in obj.
					boolean update = (Boolean) msg.obj;
					// The callback receives the mUserList object itself: a later page of another
					// user clears and refills it, a database reload puts a new list in its place.
					mCallback.onSuccess(mPage, mPageCount, mTotalCount, mUserList, update);
					break;
				case GET_LIST_FOR_SEARCH:
					mCallback.onForSearchSuccess(mSearchUserList);
					break;
				case UPDATE_VIEW:
					// Reloads the current page from the database and marks the result as an
					// update.
					getDataFromDB(true);
					break;
				default:
					String respMsg = (String) msg.obj;
					mCallback.onFailure(msg.arg1, respMsg);
			}
			super.handleMessage(msg);
		}
	};
}
