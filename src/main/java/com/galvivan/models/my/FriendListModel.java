/*
 * Loads a user's friend list page by page for a LessonContract callback, using the local friend
 * table, the server, or both. For the logged-in user, loadLessons shows the stored page at once.
 * On page 1 it also starts FriendIncSyncThread, which fetches changes since the saved sync time,
 * deletes and upserts rows, and posts 400 so the main-thread handler re-reads the database. For
 * other users, requestFriends pages the server directly and keeps the lastReqTime from each reply.
 * The response handlers and reloadFromDb fill the shared fields and post codes to uiHandler, which
 * turns them into callback calls on the main thread.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.UserListFriendReq;
import Jjd.messagePush.vo.user.resp.UserListFriendIncResp;
import Jjd.messagePush.vo.user.resp.UserListFriendResp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.FriendRecord;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.FriendExtraDao;
import com.galvivan.contract.LessonContract;
import com.galvivan.task.UserInfoFetchTask;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one request's state in fields. Each load call overwrites callback, userId, pageIndex and
 * pageSize, so a reply that arrives after a newer call is reported with the newer values.
 */
public class FriendListModel implements LessonContract.Presenter {

	private Context context;
	private long userId;
	private int pageIndex;
	private int pageSize;
	/**
	 * Sync cursor sent as lastReqTime. Each 200 reply in requestFriends replaces it, so the next
	 * page request carries the server's value, and it is reset to 0 on page 1 for other users.
	 */
	private long lastReqTime = 0;
	private long totalCount;
	private long pageCount;

	private FriendExtraDao extraDao;
	private ConfigStore syncPreferences;
	private FriendDao friendDao;

	/**
	 * Current page delivered through onSuccess. reloadFromDb clears and refills this same object,
	 * while requestFriends swaps in a new list.
	 */
	private ArrayList<UserInfo> friends=new ArrayList<>();
	/**
	 * Every stored friend of userId in one list, delivered through onForSearchSuccess with code
	 * 300.
	 */
	private ArrayList<UserInfo> searchResults=new ArrayList<>();
	private LessonContract.Callback callback;

	/** 增量同步失败时是否需要从本地数据库刷新 */
	private boolean refreshPending = false;
	
	Message message;
	public FriendListModel(Context context, FriendDao friendDao){
		this.context = context;
		this.friendDao = friendDao;
		syncPreferences = ConfigStore.getInstance(context);
		extraDao = new FriendExtraDao(context);
	}

	/**
	 * Runs on the main looper, so callback methods run on the UI thread whichever thread posted.
	 * With no callback set, every message is dropped, including 400, so no reload happens. 100,
	 * 200, 300 and 400 are the handler's own codes; any other what, such as a server state or
	 * socket error number from notifyError, goes to onFailure with obj as the text.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if(callback!=null){
				switch (msg.what) {
					case 100:
						callback.onLoading();
						break;
					case 400:
						// 400 re-reads the table here on the main thread after the sync thread has
						// written it; reloadFromDb then posts 200 and 300 back to this handler.
						reloadFromDb(true);
						break;
					case 200:
						// obj is the refreshPagination flag. It is false from requestFriends and
						// from the immediate local read in loadLessons, and true from every other
						// reload.
						boolean info = (Boolean)msg.obj;
						callback.onSuccess(pageIndex, pageCount, totalCount, friends,info);
						break;
					case 300:
						callback.onForSearchSuccess(searchResults);
						break;
					default:
						String error = (String) msg.obj;
						callback.onFailure(msg.what, error);
						break;
				}
				super.handleMessage(msg);
			}
		}

	};

	@Override
	public void loadLessons(long userId, int pageIndex, int pageSize, LessonContract.Callback callback) {
		this.callback = callback;
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;

		// For the user's own list, stored rows are shown right away and a sync runs only when page
		// 1 is asked for; later pages come from the table alone.
		if (userId == AppApplication.loginUser.getUserId()) {
			reloadFromDb(false);
			if (pageIndex == 1) {
				FriendIncSyncThread apiListFriendIncThread = new FriendIncSyncThread();
				apiListFriendIncThread.start();
			}
		}else{
			if(pageIndex==1){
				this.lastReqTime=0;
			}
			requestFriends(userId, pageIndex, pageSize);
		}
	}

	@Override
	public void onStart() {

	}

	public class FriendIncSyncThread extends Thread implements OnMinaCallBackInterface{

		@Override
		public void run() {
			// userId is read when the thread runs. loadLesson can start this thread with a
			// friend's id, which goes to requestFriends instead.
			if(AppApplication.loginUser.getUserId() == userId){
				// The saved cursor replaces lastReqTime, so the request asks only for changes
				// since the last stored sync. Long.parseLong throws NumberFormatException on text
				// that is not a number, and run does not catch it.
				lastReqTime = Long.parseLong(syncPreferences.getString("friend"));
				UserListFriendReq req = new UserListFriendReq.Builder()
						.loginUserId(AppApplication.loginUser.getUserId())
						.userId(userId)
						.lastReqTime(lastReqTime)
						.page(pageIndex)
						.pageSize(pageSize)
						.build();

				// Replies come back to this thread object's success, loading and failed methods.
				SocketManager.getInstance(context).sendRequest(-268111800, req.toByteArray(), this);
			}else{
				requestFriends(userId, pageIndex, pageSize);
			}
		}

		@Override
		public void loading() {
			if(uiHandler!= null){
				uiHandler.sendEmptyMessage(100);
			}
		}

		@Override
		public void success(MsgCmdVo msg) {
			try {
				// A reply with another message type is ignored and produces no UI message.
				if(msg != null && msg.getMsgType() == -268111800){
					UserListFriendIncResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UserListFriendIncResp.class);
					if(resp.state == 200L){
						long reLastReqTime = resp.result.lastReqTime;
						List<Long> userIdArray = resp.result.userIdArray;
						List<Long> delFriendIdArray = resp.result.delFriendIdArray;
						List<UserListFriendIncResp.ObjFriend> objFriend = resp.result.objFriend;

						// Deletions are applied first and a 400 is posted before any upsert, so
						// the list can be shown without removed friends while new rows are still
						// being written.
						if(delFriendIdArray != null && !delFriendIdArray.isEmpty() ){
							for (int i = 0; i < delFriendIdArray.size(); i++) {
								friendDao.delete(AppApplication.loginUser.getUserId(), delFriendIdArray.get(i));	//先删除本地已经删除了的好友
							}
						}
						uiHandler.sendEmptyMessage(400);	//从本地数据库读取分页信息
						if (objFriend!=null && !objFriend.isEmpty()) {
							List<FriendRecord> friendRecords = new ArrayList<>();
							// The cursor is saved only when friend details arrive. A reply that
							// carries only deletions or only ids leaves the stored value
							// unchanged.
							syncPreferences.putLong("friend", reLastReqTime);
							for (int i = 0; i < objFriend.size(); i++) {
								UserListFriendIncResp.ObjFriend obj = objFriend.get(i);
								FriendRecord friendRecord = new FriendRecord();
								friendRecord.setUserId(obj.userId);
								friendRecord.setNickname(obj.nickname);
								friendRecord.setAvatar(AppConfig.getFullUrl(obj.avatar));
								friendRecord.setLevel(obj.level);
								friendRecord.setSignature(obj.signature);
								friendRecord.setCommonFriendCount(obj.commonFriendCount);
								friendRecord.setFriendState(obj.friendState);
								// A null followState leaves the record's default value in place.
								if(obj.followState!=null){
									friendRecord.setFollowState(obj.followState);
								}
								friendRecord.setLoginUserId(AppApplication.loginUser.getUserId());
								friendRecord.setLastReqTime(reLastReqTime);
								friendRecord.setFriendTime(obj.friendTime);
								friendRecords.add(friendRecord);

								// When needsUpdate says so, this friend's rows in the extra table
								// get the new nickname and full avatar URL.
								if(extraDao.needsUpdate(""+obj.userId, ""+AppApplication.loginUser.getUserId())){
									String []columns = {"fromNickname", "fromAvatar"};
									String []values = {obj.nickname, AppConfig.getFullUrl(obj.avatar)};
									extraDao.update(AppApplication.loginUser.getUserId(), obj.userId, columns, values);
								}
							}
							if(friendRecords.size() > 0){
								// The records are sorted by FriendRecord's natural order before
								// the batch insert.
								Collections.sort(friendRecords);
								friendDao.insertAll(friendRecords);
							}
							// The logged-in user's friend count is re-read from the table after
							// the insert, using the same 2L argument that reloadFromDb passes.
							AppApplication.loginUser.setFriendCount(friendDao.count(AppApplication.loginUser.getUserId(), 2L));
							// This second 400 shows the upserted rows.
							uiHandler.sendEmptyMessage(400);	//从本地数据库读取分页信息

						} else if(userIdArray.size() > 0){
							// 未返回好友详情时按 id 拉取用户信息
							new UserInfoFetchTask(context, uiHandler, 0, userIdArray, 0).execute();
						}
					} else {
						// 接口返回错误 → 从本地数据库刷新
						if (refreshPending) {
							// refreshPending is set only by loadLesson. The fallback reload
							// therefore runs at most once per search call.
							reloadFromDb(true);
							refreshPending = false;
						}
					}
				}
			} catch (Exception e) {
				// The exception is only printed. Unless a loadLesson fallback is pending, the UI
				// gets no message.
				e.printStackTrace();
				// 异常 → 同样从本地数据库刷新
				if (refreshPending) {
					// Unlike the 400 path, this reload runs on the thread that delivered the
					// reply; the 200 and 300 it posts still reach the callback on the main thread.
					reloadFromDb(true);
					refreshPending = false;
				}
			}
		}

		@Override
		public void failed(int errorNo) {
			// 请求失败 → 从本地数据库刷新
			if (refreshPending) {
				// A socket failure on the incremental request never reaches onFailure; this
				// stored-data reload is the only UI effect. After a 200 reply refreshPending stays
				// true, because only these fallback branches clear it.
				reloadFromDb(true);
				refreshPending = false;
			}
		}

	}

	/** 从服务器分页请求指定用户的好友列表 */
	public void requestFriends(long userId, int pageIndex, int pageSize){
		// The request carries the current lastReqTime, so after an earlier page the server gets
		// back the time it returned last.
		UserListFriendReq req = new UserListFriendReq.Builder()
				.loginUserId(AppApplication.loginUser.getUserId())
				.userId(userId)
				.lastReqTime(lastReqTime)
				.page(pageIndex)
				.pageSize(pageSize)
				.build();
		SocketManager.getInstance(context).sendRequest(-268111818, req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void success(MsgCmdVo msg) {
				try {
					if(msg!=null&&msg.getMsgType()==-268111818){
						UserListFriendResp apiListFriendResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UserListFriendResp.class);
						long state = apiListFriendResp.state;
						if(state == 200L){
							// Stored so that the next page's request carries it.
							lastReqTime = apiListFriendResp.result.lastReqTime;
							List<UserListFriendResp.ObjFriend> objFriend = apiListFriendResp.result.objFriend;
							totalCount = apiListFriendResp.result.totalCount;
							pageCount = apiListFriendResp.result.pageCount;

							ArrayList<UserInfo> pageFriends = new ArrayList<>();
							// Each server entry becomes a UserInfo with its avatar made into a
							// full URL and showFollow set on.
							for (UserListFriendResp.ObjFriend obj : objFriend) {
								UserInfo userInfo = new UserInfo();
								userInfo.setUserId(obj.userId);
								userInfo.setNickname(obj.nickname);
								userInfo.setAvatar(AppConfig.getFullUrl(obj.avatar));
								userInfo.setLevel(obj.level);
								userInfo.setSignature(obj.signature);
								userInfo.setCommonFriendCount(obj.commonFriendCount);
								userInfo.setFriendState(obj.friendState);
								userInfo.setFollowState(obj.followState);
								userInfo.setShowFollow(true);
								pageFriends.add(userInfo);
							}
							// The page replaces friends with a new list, so the list and the
							// totals both come from this reply alone.
							friends = pageFriends;

							if(uiHandler!= null){
								message = uiHandler.obtainMessage();
								message.what = 200;
								message.obj = false;
								uiHandler.sendMessage(message);
							}
						}else{
							String msg2 = apiListFriendResp.msg;
							// A non-200 state becomes the message code, so onFailure receives the
							// server state together with its msg.
							notifyError((int) state, msg2);
						}
					}
				} catch (Exception e) {
					// Parse errors are only printed, and no onFailure is sent.
					e.printStackTrace();
				}
			}

			@Override
			public void loading() {
				if(null != uiHandler)
					uiHandler.sendEmptyMessage(100);
			}

			@Override
			public void failed(int errorNo) {
				// Error numbers other than 503, 504 and 501 reach onFailure with an empty message.
				String errorMsg = "";
				if(errorNo == 503){
					errorMsg = context.getResources().getString(R.string.overTime);
				}else if(errorNo == 504){
					errorMsg = context.getResources().getString(R.string.noNetwork);
				}else if(errorNo == 501){
					errorMsg = context.getResources().getString(R.string.connectFail);
				}
				notifyError(errorNo, errorMsg);
			}
		});
	}

	@Override
	public void loadLesson(long friendId, int pageIndex, int pageSize,LessonContract.Callback callback) {
		this.callback = callback;
		this.userId = friendId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;

		// 发起增量同步，失败时从本地数据库刷新
		refreshPending = true;
		if(pageIndex==1){
			// As in loadLessons: another user's page 1 does not send a value left by an earlier listing.
			this.lastReqTime=0;
		}
		// The sync thread decides the route: the logged-in user's own id gets the incremental
		// request, and any other id goes to requestFriends.
		FriendIncSyncThread apiListFriendIncThread = new FriendIncSyncThread();
		apiListFriendIncThread.start();
	}

	@Override
	public void loadLessonPage(long categoryId, int pageIndex, int pageSize,LessonContract.Callback callback){
		this.callback = callback;
		this.userId = categoryId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		
		reloadFromDb(true);
	}

	/** 从本地数据库加载当前页好友和全部搜索结果并通知 UI */
	private void reloadFromDb(boolean refreshPagination) {
		// 总数
		totalCount = friendDao.count(userId, 2L);
		// Example: 45 friends with pageSize 20 gives 2.25, which rounds up to 3 pages, and 0
		// friends gives 0. A pageSize of 0 makes the division infinite, or NaN when there are no
		// rows, and the int cast turns these into Integer.MAX_VALUE or 0.
		pageCount = (int) Math.ceil((double) totalCount / (double) pageSize);

		// 分页查询
		friends.clear();
		// The same 2L argument goes to both count and query, so the page and the total draw on the
		// same rows.
		List<FriendRecord> dbList = friendDao.query(userId, 2L, pageIndex, pageSize);
		for (FriendRecord record : dbList) {
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(record.getUserId());
			userInfo.setNickname(record.getNickname());
			userInfo.setAvatar(record.getAvatar());
			userInfo.setLevel(record.getLevel());
			userInfo.setSignature(record.getSignature());
			userInfo.setCommonFriendCount(record.getCommonFriendCount());
			userInfo.setFriendState(record.getFriendState());
			userInfo.setFollowState(record.getFollowState());
			userInfo.setShowFollow(true);
			friends.add(userInfo);
		}

		if (uiHandler != null) {
			message = uiHandler.obtainMessage();
			message.what = 200;
			message.obj = refreshPagination;
			uiHandler.sendMessage(message);
		}

		// 搜索结果：全部好友不分页
		searchResults.clear();
		// Reads all rows as one page: page 1, with a size equal to the count just read.
		List<FriendRecord> searchDbList = friendDao.query(userId, 2L, 1, (int) totalCount);
		for (FriendRecord record : searchDbList) {
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(record.getUserId());
			userInfo.setNickname(record.getNickname());
			userInfo.setAvatar(record.getAvatar());
			userInfo.setLevel(record.getLevel());
			userInfo.setSignature(record.getSignature());
			userInfo.setCommonFriendCount(record.getCommonFriendCount());
			userInfo.setFriendState(record.getFriendState());
			userInfo.setFollowState(record.getFollowState());
			userInfo.setShowFollow(true);
			searchResults.add(userInfo);
		}

		if (uiHandler != null) {
			// 300 delivers searchResults through onForSearchSuccess.
			uiHandler.sendEmptyMessage(300);
		}
	}

	/** 发送错误消息到 UI */
	private void notifyError(int errorCode, String errorMsg) {
		// Reuses the shared message field. An error code of 100, 200, 300 or 400 would be taken by
		// the handler's own cases instead of onFailure.
		if (uiHandler != null) {
			message = uiHandler.obtainMessage();
			message.what = errorCode;
			message.obj = errorMsg;
			uiHandler.sendMessage(message);
		}
	}

}
