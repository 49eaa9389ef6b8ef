/*
 * Supplies the list of users someone follows to a LessonContract.Callback: from FollowDatabase for
 * the logged-in user and from the server for anyone else. For the logged-in user,
 * FollowingIncrementTask sends the stored "attention" time, applies the returned deletions and
 * entries to the database, and posts message 400. That makes loadFromDb reread the current page on
 * a worker thread. loadFromDb sends the page as message 200 and then every stored entry as message
 * 300 for searching. Handler messages carry page results, search results and errors to the
 * listener on the thread that built the model. The userId, page and pageSize fields set by the
 * entry points are read by these later steps.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.UserListFollowingReq;
import Jjd.messagePush.vo.user.resp.UserListFollowingIncResp;
import Jjd.messagePush.vo.user.resp.UserListFollowingResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.FollowEntity;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FollowDatabase;
import com.galvivan.db.UserDatabase;
import com.galvivan.contract.LessonContract;
import com.galvivan.task.UserFetchTask;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我关注的人列表数据模型
 */
public class FollowingListModel implements LessonContract.Presenter {

	private Context context;
	private long pageCount;
	private long totalCount;
	/**
	 * Sent in page requests. It is reset to 0 for page 1, replaced by each successful page reply,
	 * and reloaded from prefs inside the increment task.
	 */
	private long lastReqTime = 0; //上次查询包含的最新条目时间

	private LessonContract.Callback listener;
	private int page;       //页码
	private int pageSize;   //每页条数
	private FollowDatabase followDao;
	private UserDatabase userDb;
	private ConfigStore prefs;
	/**
	 * Current page for onSuccess. Each fill assigns a new list rather than clearing this one.
	 */
	private ArrayList<UserInfo> items = new ArrayList<UserInfo>();
	/**
	 * Every stored entry for the user, rebuilt by loadFromDb and delivered with message 300.
	 */
	private ArrayList<UserInfo> searchItems = new ArrayList<UserInfo>();
	private boolean retryOnFailure = false; //当请求关注发生错误，是否加载本地数据库
	private long userId;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with no Looper argument, so the handler runs on the constructing thread. Case
			// 300 delivers searchItems and case 400 rereads the current page from the database.
			switch (msg.what) {
				case 100:
					listener.onLoading();
					break;
				case 200:
					boolean fromCache = (Boolean) msg.obj;
					listener.onSuccess(page, pageCount, totalCount, items, fromCache);
					break;
				case 300:
					listener.onForSearchSuccess(searchItems);
					break;
				case 400:
					loadFromDb(true);
					break;
				default:
					String errmsg = (String) msg.obj;
					listener.onFailure(msg.arg1, errmsg);
					break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * FollowDatabase comes from the caller, while ConfigStore and UserDatabase are taken as
	 * singletons.
	 */
	public FollowingListModel(Context context, FollowDatabase db) {
		this.context = context;
		this.followDao = db;

		prefs = ConfigStore.getInstance(context);
		userDb = UserDatabase.getInstance(context);
	}

	@Override
	/**
	 * 加载数据
	 */
	public void loadLessons(long userId, int page, int pageSize, LessonContract.Callback listener) {
		this.listener = listener;
		this.userId = userId;

		this.page = page;
		this.pageSize = pageSize;

		if (page == 1) {
			this.lastReqTime = 0;
		}

		// Own list: the cached page is loaded at once with fromCache false, before any network
		// activity.
		if (userId == AppApplication.session.getUserId()) {
			loadFromDb(false);

			if (this.page == 1) {
				//读取上次请求时间
				lastReqTime = Long.parseLong(prefs.getString("attention"));

				// Milliseconds become seconds. The task starts only if the seconds since the
				// stored time exceed the long that prefs returns for the same "attention" key; for
				// example, stored 1000 and now 1600 give 600, so it runs when that long is below
				// 600.
				long curTime = new Date().getTime() / 1000;
				if (curTime - lastReqTime > prefs.getLong("attention")) { //当前时间值-上次执行后的时间值,判断是否大于预先设定的间隔时间值。
					//首页则读取新增好友列表
					Thread thread = new FollowingIncrementTask();
					thread.start();
				}
			}
		} else {
			requestFollowing(userId, page, pageSize);
		}
	}

	/**
	 * 请求用户关注用户列表
	 */
	private void requestFollowing(long userId, int page, int pageSize) {
		// Uses whatever lastReqTime holds; the callers reset it to 0 for page 1.
		UserListFollowingReq request = new UserListFollowingReq.Builder()
				.loginUserId(AppApplication.session.getUserId())
				.userId(userId)
				.lastReqTime(lastReqTime)
				.page(page)
				.pageSize(pageSize)
				.build();

		//发送网络请求
		SocketManager sm = SocketManager.getInstance(context);
		sm.sendRequest(-268111865, request.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void loading() {
				if (handler != null) {
					handler.sendEmptyMessage(100);
				}
			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				try {
					// Null replies and replies of another type are ignored. Only IOException from
					// parsing is caught.
					if (msgCmdVo != null && msgCmdVo.getMsgType() == -268111865) {
						UserListFollowingResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserListFollowingResp.class);
						long state = response.state;

						if (state == 200) {
							lastReqTime = response.result.lastReqTime;
							List<UserListFollowingResp.ObjFollowing> objFollowing = response.result.objFollowing;

							totalCount = response.result.totalCount;
							pageCount = response.result.pageCount;

							ArrayList<UserInfo> pageItems = new ArrayList<UserInfo>();
							for (UserListFollowingResp.ObjFollowing userInfo : objFollowing) {
								UserInfo item = new UserInfo();
								item.setUserId(userInfo.userId);
								item.setNickname(userInfo.nickname);
								item.setAvatar(AppConfig.getAvatarUrl(userInfo.avatar));
								item.setLevel(userInfo.level);
								item.setSignature(userInfo.signature);
								item.setFollowState(userInfo.followState);

								item.setSynced(true); //数据已同步
								pageItems.add(item);
							}
							items = pageItems;

							if (handler != null) {
								Message message = handler.obtainMessage();
								message.what = 200;
								message.obj = false;
								handler.sendMessage(message);
							}
						} else {
							// A non-200 state reaches the listener with the server's message text.
							sendError((int) state, response.msg);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int msgCode) {
				// Codes not listed here send an empty string as the text.
				String errmsg = "";
				if (msgCode == 503) {
					errmsg = context.getResources().getString(R.string.overTime);
				} else if (msgCode == 504) {
					errmsg = context.getResources().getString(R.string.noNetwork);
				} else if (msgCode == 501) {
					errmsg = context.getResources().getString(R.string.connectFail);
				}
				sendError(msgCode, errmsg);
			}
		});
	}

	/**
	 * 刷新当前页数据，静默请求最新的关注列表
	 */
	@Override
	public void loadLesson(long userId, int page, int pageSize, LessonContract.Callback listener) {
		this.listener = listener;
		this.userId = userId;

		this.page = page;
		this.pageSize = pageSize;

		retryOnFailure = true;  //失败时重试本地数据库
		// As in loadLessons: another user's page 1 lists from the start.
		if (page == 1) {
			this.lastReqTime = 0;
		}
		//静默查询是否有新增
		Thread thread = new FollowingIncrementTask();
		thread.start();
	}

	@Override
	public void loadLessonPage(long userId, int page, int pageSize, LessonContract.Callback listener) {
		this.listener = listener;
		this.userId = userId;
		this.page = page;
		this.pageSize = pageSize;

		// Rereads the stored page without any network request. userId is stored above because
		// loadFromDb queries by it.
		loadFromDb(true);
	}

	@Override
	public void onStart() {
	}

	/**
	 * Runs on a new thread, so the database reads stay off the caller's thread; results are posted
	 * to the handler.
	 */
	private void loadFromDb(final boolean fromCache) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<UserInfo> users = new ArrayList<>();
				totalCount = followDao.countFollowing(userId);
				// For example, 41 entries with pageSize 10 give 4.1, which rounds up to 5 pages.
				pageCount = (int) Math.ceil((double) totalCount / pageSize);

				// New lists, so two reloads running at once do not fill the same ones.
				ArrayList<UserInfo> pageItems = new ArrayList<UserInfo>();
				List<FollowEntity> userList = followDao.queryFollowing(userId, page, pageSize);

				for (FollowEntity userInfo : userList) {
					UserInfo item = new UserInfo();
					item.setUserId(userInfo.getUserId());
					item.setNickname(userInfo.getNickname());
					// The avatar is used as stored. The increment task saves it already passed
					// through AppConfig.getAvatarUrl.
					item.setAvatar(userInfo.getAvatar());
					item.setLevel(userInfo.getLevel());
					item.setSignature(userInfo.getSignature());
					item.setFollowState(userInfo.getFollowState());
					item.setSynced(true); //数据已同步

					pageItems.add(item);
				}
				items = pageItems;

				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = 200;
					message.obj = fromCache;
					handler.sendMessage(message);
				}

				ArrayList<UserInfo> searchList = new ArrayList<UserInfo>();
				// Asking for page 1 with a size of totalCount, narrowed to int, returns every
				// stored entry at once for the search list.
				List<FollowEntity> searchUserList = followDao.queryFollowing(userId, 1, (int) totalCount);

				for (FollowEntity userInfo : searchUserList) {
					UserInfo item = new UserInfo();
					item.setUserId(userInfo.getUserId());
					item.setNickname(userInfo.getNickname());
					item.setAvatar(userInfo.getAvatar());
					item.setLevel(userInfo.getLevel());
					item.setSignature(userInfo.getSignature());
					item.setFollowState(userInfo.getFollowState());
					item.setSynced(true); //数据已同步

					searchList.add(item);
				}
				searchItems = searchList;
				if (handler != null) {
					// Both messages go to the same handler, so 300 is handled after the 200 sent
					// above.
					handler.sendEmptyMessage(300);
				}
			}
		};
		thread.start();
	}

	/**
	 * 发送错误消息
	 */
	private void sendError(int msgCode, String errmsg) {
		//发送消息
		if (handler != null) {
			Message message = handler.obtainMessage();
			// The code goes in arg1: what stays 0, which none of the handler's cases uses.
			message.arg1 = msgCode;
			message.obj = errmsg;
			handler.sendMessage(message);
		}
	}

	/**
	 * 新增关注列表拉取
	 */
	class FollowingIncrementTask extends Thread implements OnMinaCallBackInterface {
		/**
		 * Takes no state. run reads userId, page and pageSize from the enclosing model when it
		 * executes, not when it is built.
		 */
		public FollowingIncrementTask() {
		}

		@Override
		public void run() {
			if (AppApplication.session.getUserId() == userId) {
				//从配置文件中读取上次更新时间
				lastReqTime = Long.parseLong(prefs.getString("attention"));
				//获取远程数据
				try {
					// lastReqTime was just reread from prefs, overriding any value set by
					// loadLessons or loadLesson. The reply comes back to this object's success or
					// failed.
					UserListFollowingReq req = new UserListFollowingReq.Builder()
							.loginUserId(AppApplication.session.getUserId())
							.userId(userId)
							.lastReqTime(lastReqTime)
							.page(page)
							.pageSize(pageSize)
							.build();
					SocketManager sm = SocketManager.getInstance(context);
					sm.sendRequest(-268111799, req.toByteArray(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				//读取远程数据
				requestFollowing(userId, page, pageSize);
			}
		}

		@Override
		public void success(MsgCmdVo msgCmdVo) {
			try {
				if (msgCmdVo != null && msgCmdVo.getMsgType() == -268111799) { //消息命令类型
					//解析数据
					UserListFollowingIncResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserListFollowingIncResp.class);
					long state = response.state;
					if (state == 200) { //消息状态码
						//保存本次请求时间
						long lastReportTime = response.result.lastReqTime;
						// The new time is saved on every 200 reply, whether or not entries came
						// back.
						prefs.putLong("attention", lastReportTime);

						List<Long> userIdArray = response.result.userIdArray;
						List<Long> delUserIdArray = response.result.delUserIdArray;
						List<UserListFollowingIncResp.ObjFollowing> objFollowings = response.result.objFollowing;

						//处理删除的关注列表
						if (delUserIdArray != null && !delUserIdArray.isEmpty()) {
							for (int i = 0; i < delUserIdArray.size(); i++) {
								// Removed entries are deleted for the logged-in user.
								followDao.deleteFollowing(AppApplication.session.getUserId(), delUserIdArray.get(i));
							}
						}

						//如果关注列表有结果
						if (objFollowings != null && !objFollowings.isEmpty()) {
							//保存关注列表
							List<FollowEntity> followEntityList = new ArrayList<FollowEntity>();

							for (UserListFollowingIncResp.ObjFollowing objFollowing : objFollowings) {
								FollowEntity followEntity = new FollowEntity();
								followEntity.setUserId(objFollowing.userId);
								followEntity.setNickname(objFollowing.nickname);
								followEntity.setAvatar(AppConfig.getAvatarUrl(objFollowing.avatar));
								followEntity.setLevel(objFollowing.level);
								followEntity.setSignature(objFollowing.signature);
								followEntity.setFollowState(objFollowing.followState);
								// Each entity is tagged with the logged-in user as its owner and
								// keeps followerTime from the reply.
								followEntity.setLoginUserId(AppApplication.session.getUserId());
								followEntity.setFollowerTime(objFollowing.followerTime);

								// Users already present in userDb also get their nickname, avatar
								// URL and signature refreshed there.
								if (userDb.contains(objFollowing.userId)) {
									String[] cols = new String[]{"nickname", "avatar", "voiceName"};
									String[] values = new String[]{
											objFollowing.nickname,
											AppConfig.getAvatarUrl(objFollowing.avatar),
											objFollowing.signature
									};
									userDb.update(AppApplication.session.getUserId(), objFollowing.userId, cols, values);
								}

								followEntityList.add(followEntity);
							}

							if (followEntityList.size() > 0) {
								followDao.saveFollowing(followEntityList);
							}
							// Reloads the current page after the save.
							handler.sendEmptyMessage(400);
						} else if (userIdArray.size() > 0) {
							//去获取数据
							UserFetchTask task = new UserFetchTask(context, handler, 0, userIdArray);
							task.start();
						} else {
							handler.sendEmptyMessage(400); //刷新列表数据
						}
					} else {
						//如果获取出错，则加载本地数据
						if (retryOnFailure) {
							loadFromDb(true);
							retryOnFailure = false;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A parse failure takes the same one-time database fallback.
				if (retryOnFailure) {
					loadFromDb(true);
					retryOnFailure = false;
				}
			}
		}

		@Override
		public void loading() {
			if (handler != null) {
				// Lets the listener show its loading state while the increment request runs.
				handler.sendEmptyMessage(100);
			}
		}

		@Override
		public void failed(int msgCode) {
			// A transport failure takes the same one-time fallback; without the flag, nothing is
			// reported.
			if (retryOnFailure) {
				loadFromDb(true);
				retryOnFailure = false;
			}
		}
	}

}
