/*
 * Supplies a paged follower list to a LessonContract.Callback, either from the local FansDatabase
 * or from the server through SocketManager. For the logged-in user, pages are read from the
 * database. Incremental requests keyed by the stored "fans_add" time (new followers) or
 * "fans_update" time (changes) write the server's results into the database, then post message 400
 * so the current page is reread. For any other user, each page is requested directly and its reply
 * is parsed on a worker thread. Page results and errors reach the listener through the handler,
 * while updateSuccess is called straight from the socket callbacks. The entry points store
 * listener, page and pageSize in fields that these later steps read.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.UserListFollowerChgReq;
import Jjd.messagePush.vo.user.req.UserListFollowerNewReq;
import Jjd.messagePush.vo.user.req.UserListFollowerReq;
import Jjd.messagePush.vo.user.resp.UserListFollowerChgResp;
import Jjd.messagePush.vo.user.resp.UserListFollowerNewResp;
import Jjd.messagePush.vo.user.resp.UserListFollowerResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FansDatabase;
import com.galvivan.contract.LessonContract;
import com.galvivan.task.UserInfoFetchTask;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表数据模型
 */
public class FansListModel implements LessonContract.Presenter {
	/**
	 * Shared by loadFromDb, parseFollowers and sendError, each of which overwrites it with a
	 * freshly obtained handler message before sending.
	 */
	Message message;
	private Context context;
	private long pageCount;
	private long totalCount;
	/**
	 * Sent in page requests. It is reset to 0 for page 1, replaced by each successful page reply,
	 * and reloaded from prefs before each incremental request.
	 */
	private long lastReqTime = 0; //上次查询包含的最新条目时间
	private LessonContract.Callback listener;
	private int page;       //页码
	private int pageSize;   //每页条数
	private FansDatabase fansDb;
	private ConfigStore prefs;
	/**
	 * Current page handed to onSuccess. loadFromDb and fetchNewFollowers clear and refill this
	 * same object, while parseFollowers assigns a new list.
	 */
	private ArrayList<UserInfo> items = new ArrayList<UserInfo>();
	/**
	 * Set by searchLessons and refreshFollowers and cleared after one database fallback, so each
	 * such call falls back at most once.
	 */
	private boolean retryOnFailure = false; //当请求发生错误时，是否加载本地数据库
	private long userId;
	/**
	 * Message codes: 100 reports loading, 200 delivers items with a Boolean fromCache in obj, and
	 * 400 reloads the current page from the database. An error comes with what 0, its code in arg1
	 * (so a state of 100, 200 or 400 is not taken for one of these) and obj a
	 * String or null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with no Looper argument, so it is bound to the thread that
			// constructed this model, and the listener calls below run there.
			switch (msg.what) {
				case 100:
					listener.onLoading();
					break;
				case 200:
					boolean fromCache = (Boolean) msg.obj;
					listener.onSuccess(page, pageCount, totalCount, items, fromCache);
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
	 * Only caches the two singletons. Nothing is loaded until an entry point is called.
	 */
	public FansListModel(Context context) {
		this.context = context;
		prefs = ConfigStore.getInstance(context);
		fansDb = FansDatabase.getInstance(context);
	}

	@Override
	/**
	 * 加载数据
	 * userId 数据所属用户编号
	 */
	public void loadLessons(long userId, int page, int pageSize, LessonContract.Callback listener) {
		this.listener = listener;
		this.userId = userId;
		this.page = page;
		this.pageSize = pageSize;

		Log.d("FansListModel", "userId:" + userId + ":" + AppApplication.session.getUserId());
		// For the logged-in user, the cached page is delivered at once with fromCache false. Page
		// 1 then also asks the server for followers added since the stored time. Any other user's
		// page goes straight to the server.
		if (userId == AppApplication.session.getUserId()) {
			loadFromDb(false);
			if (page == 1) {
				//首页读取新增粉丝列表
				fetchNewFollowers();
			}
		} else {
			requestFollowers(userId, page, pageSize);
		}
	}

	@Override
	public void loadLesson(long userId, int page, int pageSize, LessonContract.Callback listener) {
		searchLessons(userId, page, pageSize, listener);
	}

	/**
	 * Silent refresh. Sets the fallback flag and starts the new-follower request, whose reply
	 * updates the list through message 400 rather than through a direct onSuccess call.
	 */
	public void searchLessons(long userId, int page, int pageSize, LessonContract.Callback listener) {
		this.page = page;
		this.pageSize = pageSize;
		this.listener = listener;
		this.userId = userId;

		retryOnFailure = true;  //失败时重试本地数据库
		//静默查询是否有新增粉丝
		fetchNewFollowers();
	}

	/**
	 * 从本地数据库加载指定页码的粉丝
	 */
	@Override
	public void loadLessonPage(long userId, int page, int pageSize, LessonContract.Callback listener) {
		// userId is not stored, because loadFromDb always reads the session user's fans.
		this.listener = listener;
		this.page = page;
		this.pageSize = pageSize;

		loadFromDb(true);
	}

	@Override
	public void onStart() {

	}

	/**
	 * 请求上次查询之后新增的粉丝信息，并保存到本地数据库
	 */
	private void fetchNewFollowers() {
		// Only the logged-in user's fans are cached locally, so another userId falls through to a
		// plain page request.
		if (AppApplication.session.getUserId() == userId) {
			//粉丝查询最新动态时间
			//从配置文件中读取该时间点
			String lastReqTime = prefs.getString("fans_add");
			// Long.parseLong throws NumberFormatException unless the string stored under
			// "fans_add" is a decimal long, so that key must hold a number before this runs.
			this.lastReqTime = Long.parseLong(lastReqTime);

			Log.d("FansListModel", "mLastRequestTime:" + this.lastReqTime);
			//设置请求消息
			UserListFollowerNewReq request = new UserListFollowerNewReq(AppApplication.session.getUserId(), this.lastReqTime);

			//发送网络请求
			SocketManager sm = SocketManager.getInstance(context);
			// The reply is accepted only if it carries the same command code used for the request;
			// any other message type is ignored.
			sm.sendRequest(-268111773, request.toByteArray(), new OnMinaCallBackInterface() {
				@Override
				public void loading() { }

				@Override
				public void success(MsgCmdVo msgCmdVo) {
					if (msgCmdVo.getMsgType() == -268111773) {
						try {
							UserListFollowerNewResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserListFollowerNewResp.class);

							//如果成功则更新缓存数据库
							if (response.state == 200) {
								Long lastReqTime = response.result.lastReqTime;
								List<Long> userIds = response.result.userIdArray;
								List<UserListFollowerNewResp.ObjFollower> objFollower = response.result.objFollower;

								//如果列表有结果
								if (objFollower != null && !objFollower.isEmpty()) {
									// The server's new time is saved only when follower details
									// came back. A reply with ids alone leaves the old time, so
									// the next request starts from it again.
									prefs.putLong("fans_add", lastReqTime);
									// items serves as a scratch list for the new followers; the
									// 400 reload below replaces it with the stored page.
									items.clear();

									for (UserListFollowerNewResp.ObjFollower userInfo : objFollower) {
										UserInfo item = new UserInfo();
										item.setUserId(userInfo.userId);
										item.setNickname(userInfo.nickname);
										item.setAvatar(AppConfig.getAvatarUrl(userInfo.avatar));
										item.setLevel(userInfo.level);
										item.setSignature(userInfo.signature);
										item.setFollowState(userInfo.followState);
										item.setFriendState(userInfo.friendState);

										item.setSynced(true); //数据已同步
										items.add(item);
									}

									if (items.size() > 0) {
										for (int i = 0; i < items.size(); i++) {
											// Raises the global new-fans flag if any returned
											// follower is not yet stored for the logged-in user.
											// This code only ever sets it to 1.
											if (fansDb.containsFan(AppApplication.session.getUserId(), items.get(i).getUserId()) == false) {
												AppConfig.newFansFlag = 1;
											}
										}
										//保存列表
										fansDb.saveFans(AppApplication.session.getUserId(), items);
									}

									// The reload is posted through the handler, so the page is
									// reread after saveFans and on the handler's thread.
									handler.sendEmptyMessage(400);
								} else if (userIds.size() > 0) {
									//去获取数据
									UserInfoFetchTask task = new UserInfoFetchTask(context, handler, 0, userIds, 1);
									task.execute();
								}

								// Called on every 200 reply, directly from this callback rather
								// than through the handler.
								listener.updateSuccess();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void failed(int i) {
					// A failed silent request falls back to the database only after searchLessons
					// or refreshFollowers has set the flag, and only once.
					if (retryOnFailure) {
						loadFromDb(true);
						retryOnFailure = false;
					}
				}
			});
		} else {
			requestFollowers(userId, page, pageSize);
		}
	}

	/**
	 * 加载客户端缓存数据
	 */
	private void loadFromDb(boolean fromCache) {
		Log.d("FansListModel", "拿去数据");
		// Counting and paging use the session user's id, not the userId field. For example, 45
		// fans with pageSize 20 give 45/20 = 2.25, which rounds up to 3 pages; the double cast
		// keeps the division from truncating to 2.
		totalCount = fansDb.countFans(AppApplication.session.getUserId());
		pageCount = (int) Math.ceil((double) totalCount / pageSize);
		// items is the same object passed to earlier onSuccess calls, and it is cleared and
		// refilled here.
		items.clear();

		List<UserInfo> userList = fansDb.queryFans(AppApplication.session.getUserId(), page, pageSize);
		// The session's fan count is refreshed from a second count.
		AppApplication.session.setFanCount(fansDb.countFans(AppApplication.session.getUserId()));

		for (UserInfo userInfo : userList) {
			UserInfo item = new UserInfo();
			item.setUserId(userInfo.getUserId());
			item.setNickname(userInfo.getNickname());
			item.setAvatar(AppConfig.getAvatarUrl(userInfo.getAvatar()));
			item.setLevel(userInfo.getLevel());
			item.setSignature(userInfo.getSignature());
			item.setFollowState(userInfo.getFollowState());
			item.setFriendState(userInfo.getFriendState());

			item.setSynced(true); //数据已同步
			items.add(item);
		}

		// fromCache travels as a boxed Boolean in obj, and the handler unboxes it for onSuccess.
		if (handler != null) {
			message = handler.obtainMessage();
			message.what = 200;
			message.obj = fromCache;
			handler.sendMessage(message);
		}
	}

	/**
	 * 请求指定用户的粉丝列表
	 */
	private void requestFollowers(long userId, int page, int pageSize) {
		// Page 1 starts from time 0. Later pages send the lastReqTime that parseFollowers took
		// from the previous reply.
		if (page == 1) {
			this.lastReqTime = 0;
		}
		UserListFollowerReq req = new UserListFollowerReq.Builder()
				.loginUserId(AppApplication.session.getUserId())
				.userId(userId)
				.lastReqTime(this.lastReqTime)
				.page(page)
				.pageSize(pageSize)
				.build();

		//发起网络请求
		SocketManager sm = SocketManager.getInstance(context);
		// loading posts 100, success is parsed off-thread, and failed becomes an error message.
		sm.sendRequest(-268111864, req.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void loading() {
				if (handler != null) {
					handler.sendEmptyMessage(100);
				}
			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				parseFollowers(msgCmdVo);
			}

			@Override
			public void failed(int msgCode) {
				sendError(msgCode);
			}
		});
	}

	/**
	 * 解析粉丝数据
	 */
	private void parseFollowers(final MsgCmdVo msgCmdVo) {
		// A null reply is dropped without any listener callback.
		if (msgCmdVo != null) {
			// Parsing and list building run on a new thread. The fields written here are read when
			// the handler processes message 200.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						UserListFollowerResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserListFollowerResp.class);
						long state = response.state;
						if (state == 200) {
							lastReqTime = response.result.lastReqTime;
							totalCount = response.result.totalCount;
							pageCount = response.result.pageCount;

							List<UserListFollowerResp.ObjFollower> objFollower = response.result.objFollower;
							ArrayList<UserInfo> pageItems = new ArrayList<UserInfo>();

							for (UserListFollowerResp.ObjFollower userInfo : objFollower) {
								UserInfo item = new UserInfo();
								item.setUserId(userInfo.userId);
								item.setNickname(userInfo.nickname);
								item.setAvatar(AppConfig.getAvatarUrl(userInfo.avatar));
								item.setLevel(userInfo.level);
								item.setSignature(userInfo.signature);
								item.setFollowState(userInfo.followState);
								item.setFriendState(userInfo.friendState);

								item.setSynced(true); //数据已同步
								pageItems.add(item);
							}
							// A new list is assigned instead of clearing items, so the object
							// passed to an earlier onSuccess keeps its contents.
							items = pageItems;

							if (handler != null) {
								message = handler.obtainMessage();
								message.what = 200;
								message.obj = false;
								handler.sendMessage(message);
							}
						} else {
							String msg = response.msg;
							//发送消息
							if (handler != null) {
								message = handler.obtainMessage();
								// A non-200 state is passed on as the error code with the
								// server's text.
								message.arg1 = (int) state;
								message.obj = msg;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						// Parse failures are only printed, and the listener gets no callback.
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * 发送错误消息
	 */
	private void sendError(int msgCode) {
		//发送消息
		if (handler != null) {
			message = handler.obtainMessage();
			message.arg1 = msgCode;

			// Codes 503, 504 and 501 get a string resource as the text. Any other code leaves obj
			// null, so onFailure receives a null errmsg.
			if (msgCode == 503) {
				message.obj = context.getResources().getString(R.string.overTime);
			} else if (msgCode == 504) {
				message.obj = context.getResources().getString(R.string.noNetwork);
			} else if (msgCode == 501) {
				message.obj = context.getResources().getString(R.string.connectFail);
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 更新粉丝列表的变动信息
	 */
	public void refreshFollowers(int page, int pageSize, final LessonContract.Callback listener) {
		// Change sync for the logged-in user's cached fans: it deletes removed fans, updates
		// changed profiles, then reloads the current page from the database.
		this.listener = listener;
		this.page = page;
		this.pageSize = pageSize;
		retryOnFailure = true;

		//粉丝查询最近变动时间
		//从配置文件中读取该时间点
		String lastLoadTime = prefs.getString("fans_update");
		// As with "fans_add", the stored string must parse as a long, or parseLong throws.
		this.lastReqTime = Long.parseLong(lastLoadTime);

		UserListFollowerChgReq request = new UserListFollowerChgReq(AppApplication.session.getUserId(), this.lastReqTime);
		//发送网络请求
		SocketManager sm = SocketManager.getInstance(context);
		sm.sendRequest(-268111774, request.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				if (msgCmdVo.getMsgType() == -268111774) {
					try {
						UserListFollowerChgResp response = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserListFollowerChgResp.class);

						List<Long> delUserIds = response.result.delUserIdArray;
						Long lastReqTime = response.result.lastReqTime;
						List<Long> userIds = response.result.userIdArray;
						List<UserListFollowerChgResp.ObjFollower> objFollower = response.result.objFollower;

						//如果有删除的粉丝
						if (delUserIds != null && !delUserIds.isEmpty()) {
							// Each id the server lists as removed is deleted from the logged-in
							// user's cache.
							for (int i = 0; i < delUserIds.size(); i++) {
								fansDb.deleteFan(AppApplication.session.getUserId(), delUserIds.get(i));
							}
						}

						//如果列表有结果
						if (objFollower != null && !objFollower.isEmpty()) {
							// The time is saved only when changed profiles came back.
							prefs.putLong("fans_update", lastReqTime);
							//保存列表
							for (int i = 0; i < objFollower.size(); i++) {
								// Columns and values pair by index. The boolean becomes "1" or "0"
								// and the numbers become their decimal text; for example,
								// followState true with level 5 gives "1" and "5".
								String[] cols = new String[]{"nickname", "avatar", "signature", "followState", "level", "friendState"};
								UserListFollowerChgResp.ObjFollower userInfo = objFollower.get(i);
								String[] values = new String[]{
										userInfo.nickname,
										userInfo.avatar,
										userInfo.signature,
										(userInfo.followState ? 1 : 0) + "",
										userInfo.level + "",
										userInfo.friendState + ""

								};
								fansDb.updateFan(AppApplication.session.getUserId(), objFollower.get(i).userId, cols, values);
							}
						} else if (userIds.size() > 0) {
							// Only ids came back, so UserInfoFetchTask fetches the details. It
							// gets 2 as its last argument, where fetchNewFollowers passes 1.
							UserInfoFetchTask task = new UserInfoFetchTask(context, handler, 0, userIds, 2);
							task.execute();
						}

						// The reload is posted after every parsed reply of this type, even when
						// nothing changed.
						if (handler != null) {
							handler.sendEmptyMessage(400);
						}
						listener.updateSuccess();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int i) {
				// Database fallback happens once per refresh, and only when the flag is still set.
				if (retryOnFailure) {
					loadFromDb(true);
					retryOnFailure = false;
				}
			}
		});
	}
}
