/*
 * Keeps the locally stored list of chat groups and hardware devices in step with the server and
 * hands merged lists to a MessageListCallback. A load call first posts what the database already
 * holds. On the first page it then asks the server for changed group ids when the saved sync time
 * is zero, stale, after a failure or when forced. Those ids are fetched in batches of at most 50
 * through success, and each reply is saved. Devices come from a separate request whose reply
 * replaces the stored devices. Every list reaches the listener through uiHandler.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.GroupRecommendReq;
import Jjd.messagePush.vo.group.resp.GroupRecommendResp;
import Jjd.messagePush.vo.hardware.req.HwListReq;
import Jjd.messagePush.vo.hardware.resp.HwListResp;
import Jjd.messagePush.vo.mainpage.req.GroupListInitReq;
import Jjd.messagePush.vo.mainpage.req.GroupListReq;
import Jjd.messagePush.vo.mainpage.resp.GroupListIncResp;
import Jjd.messagePush.vo.mainpage.resp.GroupListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.bean.UserInfo2;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.dao.ChatDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.dao.GroupDao;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.models.callback.MessageListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GroupListModel implements OnMinaCallBackInterface {
	private Context context;
	private GroupInfoDao groupDao;
	private ConfigStore settingsDao;
	private AccountDao accountDao;
	private MessageListCallback listener;
	/**
	 * Seconds of the last group sync, read from settings under "_group". Zero means no detail
	 * reply has been saved yet. It is also passed to showMessage.
	 */
	private int groupSyncTime;
	/**
	 * groupIds and updateCounts come index-aligned from the last incremental reply:
	 * updateCounts.get(j) is the new-item count for groupIds.get(j).
	 */
	private List<Long> groupIds;
	private List<Long> updateCounts;
	private long userId;
	/**
	 * Set by failed and cleared by success. While it is true, the next first-page load sends its
	 * request whatever the interval.
	 */
	private boolean requestFailed = false;
	/**
	 * cachedGroupIds holds ids whose details are still to be fetched. pendingGroupIds is the batch
	 * in flight, which success removes from cachedGroupIds.
	 */
	private List<Long> cachedGroupIds, pendingGroupIds;
	/**
	 * True means the next success carries the incremental reply (-268177400) rather than a detail
	 * batch.
	 */
	private boolean initialLoad = false;
	private boolean homeMode = false;
	private MemberDao memberDao;
	private ChatDao trendDao;
	private VoiceDao voiceDao;
	private int pageNum, pageSize;
	private List<GroupInfo> groupItems, hwItems;
	/**
	 * listMode picks what refreshed lists hold: 1 gives groups only, 2 gives devices only, and any
	 * other value gives devices followed by groups. requestCount counts detail replies since the
	 * last incremental request.
	 */
	private int listMode, requestCount;
	private GroupDao groupListDao;

	public GroupListModel(Context context) {
		this.context = context;
		this.groupDao = GroupInfoDao.getInstance(context);
		this.groupListDao = GroupDao.getInstance(context);
		this.settingsDao = ConfigStore.getInstance(context);
		this.accountDao = AccountDao.getInstance(context);
		cachedGroupIds = new ArrayList<>();
		pendingGroupIds = new ArrayList<>();
		groupItems = new ArrayList<>();
		hwItems = new ArrayList<>();
		this.memberDao = MemberDao.getInstance(context);
		this.voiceDao = VoiceDao.getInstance(context);
		this.trendDao = ChatDao.getInstance(context);
	}

	// 加载组列表,若forceRefresh值为true，则强制重新同步列表
	public void loadGroups(final long userId, final int pageNum, final int pageSize,
						   boolean forceRefresh, MessageListCallback listener) {
		this.userId = userId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.listener = listener;
		listMode = 0;
		// Recommended groups are requested on every call, whatever the page, and arrive on their
		// own through onListAppended.
		loadRecommendedGroups();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker posts the stored rows at once, and its results replace groupItems and
				// hwItems, which the reply handlers share. Device rows are always read with a page
				// size of 50, whatever pageSize is.
				groupItems = groupDao.queryGroups(userId + "", pageNum, pageSize);
				hwItems = groupListDao.queryHardwareGroups(userId, pageNum, 50);
				sortGroups(groupItems);
				List<GroupInfo> allList = new ArrayList<GroupInfo>();
				allList.clear();
				allList.addAll(hwItems);
				allList.addAll(groupItems);
				Message msg = new Message();
				msg.obj = allList;
				uiHandler.sendMessage(msg);
			}
		}).start();
		// Only the first page (pageNum 1 or less) starts a server sync; later pages come from the
		// database alone.
		if (pageNum <= 1) {
			groupSyncTime = Integer.parseInt(settingsDao.getSyncTime("_group"));
			long currentTime = new Date().getTime() / 1000;
			// Zero means never synced. If the account already lists group ids, their details are
			// requested directly and the incremental step is skipped. Otherwise an incremental
			// request with lastUpdTime 0 is sent.
			if (groupSyncTime == 0) {
				List<Long> groupArr = StringUtils.splitToLongList(AppApplication.currentUser.getGroupIds());
				if (groupArr != null && groupArr.size() > 0) {
					requestGroupDetails(groupArr);
				} else {
					requestCount = 0;
					initialLoad = true;
					GroupListReq request = new GroupListReq.Builder().userId(userId).lastUpdTime((long) groupSyncTime)
							.build();
					SocketManager.getInstance(context).sendRequest(-268177400, request.toByteArray(), GroupListModel.this);

				}

			} else if (currentTime - groupSyncTime > settingsDao.getSyncInterval("_group") || requestFailed || forceRefresh) {
				// Example: last sync at 1000, interval 600 and now 1700 give 700 > 600, so the
				// request is sent. At 1500 it would not be sent unless a request had failed or
				// forceRefresh is set.
				requestCount = 0;
				// initialLoad must be set before sending, so that success routes the reply to
				// handleGroupListResp.
				initialLoad = true;
				GroupListReq request = new GroupListReq.Builder().userId(userId).lastUpdTime((long) groupSyncTime)
						.build();
				SocketManager.getInstance(context).sendRequest(-268177400, request.toByteArray(), GroupListModel.this);
			}
			// Devices keep their own sync time and interval under "hwgroup", checked apart from
			// the groups.
			long hwGroupReqTime = Long.parseLong(settingsDao.getSyncTime("hwgroup"));
			if (currentTime - hwGroupReqTime > settingsDao.getSyncInterval("hwgroup") || requestFailed || forceRefresh)
				this.loadHardwareGroups(AppApplication.currentUser.getUserId());

		}
	}

	// 根据grouplist来区分是加载群组还是硬件
	public void loadGroupsByType(final long userId, final int pageNum, final int pageSize,
								 boolean forceRefresh, final int mode, MessageListCallback listener) {
		this.userId = userId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.listener = listener;
		listMode = mode;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<GroupInfo> allList = new ArrayList<GroupInfo>();
				// Mode 1 reads groups and any other mode reads devices. listMode keeps the raw
				// mode, so later refreshes build their lists by the listMode rule.
				if (mode == 1) {
					groupItems = groupDao.queryGroups(userId + "", pageNum, pageSize);
					allList.addAll(groupItems);
				} else {
					hwItems = groupListDao.queryHardwareGroups(userId, pageNum, 50);
					allList.addAll(hwItems);
				}
				Message msg = new Message();
				msg.obj = allList;
				uiHandler.sendMessage(msg);
			}
		}).start();
		if (pageNum<=1) {
			long currentTime = (new Date()).getTime()/1000;
			// Same sync rules as loadGroups, but only the branch for the chosen mode runs.
			if(mode==1){
				groupSyncTime = Integer.parseInt(settingsDao.getSyncTime("_group"));
				if (groupSyncTime == 0) {
					List<Long> groupArr = StringUtils.splitToLongList(AppApplication.currentUser.getGroupIds());
					if (groupArr != null && groupArr.size() > 0) {
						requestGroupDetails(groupArr);
					} else {
						requestCount = 0;
						initialLoad = true;
						GroupListReq request = new GroupListReq.Builder().userId(userId).lastUpdTime((long) groupSyncTime)
								.build();
						SocketManager.getInstance(this.context).sendRequest(-268177400, request.toByteArray(), GroupListModel.this);

					}
				} else if (currentTime - groupSyncTime > settingsDao.getSyncInterval("_group") || requestFailed || forceRefresh) {
					requestCount = 0;
					initialLoad = true;
					GroupListReq request = new GroupListReq.Builder().userId(userId).lastUpdTime((long) groupSyncTime)
							.build();
					SocketManager.getInstance(this.context).sendRequest(-268177400, request.toByteArray(), GroupListModel.this);
				}
			}else{
				long hwGroupReqTime = Long.parseLong(settingsDao.getSyncTime("hwgroup"));
				if (currentTime - hwGroupReqTime > settingsDao.getSyncInterval("hwgroup") || requestFailed || forceRefresh)
					this.loadHardwareGroups(AppApplication.currentUser.getUserId());
			}

		}

	}

	// 请求群组详细信息
	private void requestGroupDetails(List<Long> groupArr) {
		// Example with 120 ids: the first call sends the last 50 (positions 71–120). Success
		// removes them and calls again with the 70 left, which sends positions 21–70, then the
		// remaining 20. A call with an empty list sends nothing, which ends the chain.
		cachedGroupIds.clear();
		cachedGroupIds.addAll(groupArr);
		if (!groupArr.isEmpty()) {
			if (groupArr.size() > 50) {
				// subList gives a view of groupArr. Success reads it only to remove that batch
				// before the next call replaces it.
				pendingGroupIds = groupArr.subList(groupArr.size() - 50, groupArr.size());
				GroupListInitReq listRequest = new GroupListInitReq.Builder().userId(userId)
						.groupIdArray(pendingGroupIds).build();
				SocketManager.getInstance(context).sendRequest(-268177403, listRequest.toByteArray(), GroupListModel.this);
				return;
			}
			pendingGroupIds = groupArr;
			GroupListInitReq listRequest = new GroupListInitReq.Builder().userId(userId).groupIdArray(groupArr)
					.build();
			SocketManager.getInstance(context).sendRequest(-268177403, listRequest.toByteArray(), GroupListModel.this);

		}
	}

	@Override
	public void loading() {

	}

	@Override
	public void failed(int code) {
		// Marks the sync as failed so the next first-page load sends again. Codes 501, 503 and 504
		// map to the connection, timeout and no-network messages; other codes show nothing.
		requestFailed = true;
		if (listener != null) {
			switch (code) {
			case 501:
				listener.showMessage(context.getString(R.string.connectFail), groupSyncTime);
				break;
			case 503:
				listener.showMessage(context.getString(R.string.overTime), groupSyncTime);
				break;
			case 504:
				listener.showMessage(context.getString(R.string.noNetwork), groupSyncTime);
				break;
			}
		}
	}

	/**
	 * Runs on a worker after the first detail batch. It copies unread counts from the incremental
	 * reply onto the fetched groups and saves them. It then re-reads the page and the devices and
	 * posts the list that matches listMode.
	 */
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			if (groupItems != null && groupItems.size() > 0) {

				for (int i = 0; i < groupItems.size(); i++) {
					if (groupIds != null) {
						for (int j = 0; j < groupIds.size(); j++) {
							if (groupItems.get(i).getGroupId() == groupIds.get(j)) {
								// On a first sync every matched count is set to 0, so groups
								// fetched then show no unread count.
								if (groupSyncTime == 0) {
									groupItems.get(i).setNewCount(0);
								} else {
									groupItems.get(i).setNewCount(updateCounts.get(j));
								}
							}
						}
					}

				}

				groupDao.saveGroups(groupItems);
			}

			// Rows are re-read from the database after saving, so the posted list holds stored
			// data rather than only this batch.
			groupItems = groupDao.queryGroups(userId + "", pageNum, pageSize);
			sortGroups(groupItems);
			hwItems = groupListDao.queryHardwareGroups(userId, pageNum, 50);
			List<GroupInfo> allList = new ArrayList<GroupInfo>();

			if (listMode == 1) {
				allList.addAll(groupItems);
			} else if (listMode == 2) {
				allList.addAll(hwItems);
			} else {
				allList.addAll(hwItems);
				allList.addAll(groupItems);
			}
			listener.onCleared();
			msg.obj = allList;
			uiHandler.sendMessage(msg);

		}

	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this model. The model
	 * must therefore be built on a thread with a looper, and listener callbacks run there.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<GroupInfo> groupList = (List<GroupInfo>) msg.obj;
			if (groupList != null) {
				for (int i = 0; i < groupList.size(); i++) {
					// One RefreshEvent is posted for each group with new items before the list
					// goes to the listener.
					if (groupList.get(i).getNewCount() > 0) {
						AppConfig.refreshFlag = 1;
						EventBus.getDefault().post(new RefreshEvent("MainPage_TrendsFragment"));
					}
				}
			}
			if (listener != null) {
				listener.onListLoaded(groupList);
			}
		}
	};

	@Override
	public void success(MsgCmdVo data) {
		// Any reply, parsed or not, clears the failure flag.
		requestFailed = false;
		if (initialLoad) {
			initialLoad = false;
			handleGroupListResp(data);
		} else {
			// Each detail reply drops its batch from cachedGroupIds and requests the next batch
			// from a copy. The chain therefore goes on before this reply is parsed.
			requestCount++;
			for (Long pendingId : pendingGroupIds) {
				this.cachedGroupIds.remove(pendingId);
			}
			List<Long> groupIdArr = new ArrayList<>();
			groupIdArr.addAll(cachedGroupIds);
			requestGroupDetails(groupIdArr);
			//当group没有更新时执行
			if (data == null && listener != null) {
				groupItems = groupDao.queryGroups(AppApplication.currentUser.getUserId() + "", pageNum, pageSize);
				hwItems = groupListDao.queryHardwareGroups(AppApplication.currentUser.getUserId(), pageNum, 50);
				List<GroupInfo> allList = new ArrayList<GroupInfo>();

				if (listMode == 1) {
					allList.addAll(groupItems);
				} else if (listMode == 2) {
					allList.addAll(hwItems);
				} else {
					allList.addAll(hwItems);
					allList.addAll(groupItems);
				}
				Message msg = uiHandler.obtainMessage();
				msg.obj = allList;
				uiHandler.sendMessage(msg);
			} else {
				final List<GroupInfo> groups = parseGroupListResp(data);
				// Only the first batch goes through loadRunnable, which merges unread counts and
				// refreshes the list. Later batches are only saved, with no new post.
				if (requestCount == 1) {
					groupItems = groups;
					new Thread(loadRunnable).start();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (groups != null && groups.size() > 0) {
								groupDao.saveGroups(groups);
							}

						}
					}).start();
				}
			}
		}

	}

	/**
	 * Parses the incremental reply. A parse error is printed and ignored, which leaves groupIds
	 * and updateCounts as they were.
	 */
	private void handleGroupListResp(MsgCmdVo data) {
		try {
			if (data.getMsgType() == -268177400) {
				GroupListIncResp stateInfo = IoHandler
						.getInstance().wire.parseFrom(data.getMsg(), GroupListIncResp.class);
				if (stateInfo.state == 200) {
					groupIds = stateInfo.result.groupIdArray;
					updateCounts = stateInfo.result.updCountArray;
					// In home mode the reply only raises the refresh flag for groups with updates;
					// nothing is fetched or deleted.
					if (homeMode) {
						for (int i = 0; i < updateCounts.size(); i++) {
							if (updateCounts.get(i) > 0) {
								AppConfig.refreshFlag = 1;
								EventBus.getDefault().post(
										new RefreshEvent("MainPagerActivity"));
							}
						}
					}else{
						// Groups the server reports as deleted are removed for the current user
						// before details for changed ones are requested.
						List<Long> delGroupIdArr=stateInfo.result.delGroupIdArray;
						if(delGroupIdArr!=null&&delGroupIdArr.size()>0){
							for(int i=0;i<delGroupIdArr.size();i++){
								groupDao.deleteGroup(delGroupIdArr.get(i)+"", AppApplication.currentUser.getUserId()+"");
							}
						}
						requestGroupDetails(groupIds);
						// When nothing changed but something was deleted, no detail reply follows,
						// so the listener is told to clear here.
						if(groupIds!=null&&groupIds.size()<=0&&delGroupIdArr!=null&&delGroupIdArr.size()>0){
							if(listener!=null){
								listener.onCleared();
							}
						}
					}


				} else {
					if (listener != null) {
						listener.showMessage(stateInfo.msg, groupSyncTime);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty list, never null, on another message type, a non-200 state or a parse
	 * error.
	 */
	private List<GroupInfo> parseGroupListResp(MsgCmdVo data) {
		List<GroupInfo> newGroups = new ArrayList<>();
		try {
			if (data.getMsgType() == -268177403) {
				GroupListResp stateInfo = IoHandler
						.getInstance().wire.parseFrom(data.getMsg(), GroupListResp.class);
				if (stateInfo.state == 200) {
					List<GroupListResp.ObjGroup> groupArr = stateInfo.result.ObjGroup;
					// The server's request time becomes the new "_group" sync time, which later
					// loads compare against the interval.
					settingsDao.saveSyncTime("_group", stateInfo.result.thisReqTime);
					for (GroupListResp.ObjGroup objGroup : groupArr) {
						GroupInfo group = new GroupInfo();
						group.setUserId(AppApplication.currentUser.getUserId());
						group.setGroupId(objGroup.groupId);
						group.setGroupName(objGroup.groupName);
						group.setMasterId(objGroup.groupMasterId);
						group.setMasterName(objGroup.groupMasterName);
						group.setMasterAvatar(objGroup.groupMasterAvatar);
						group.setGroupLogo(objGroup.groupLogo);
						group.setMemberCount(objGroup.memberCount);
						group.setVoiceCount(objGroup.voiceCount);
						group.setGroupDesc(objGroup.groupDesc);
						group.setCreateTime(objGroup.createTime);
						group.setLastUpdTime(objGroup.lastUpdTime);
						group.setGroupType(objGroup.groupType);
						newGroups.add(group);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newGroups;
	}

	/**
	 * Example: the account lists 1, 2 and 3 and the database holds 2, 3 and 4; sameGroups becomes
	 * 2 and 3, so only group 4 is deleted. If the account lists no ids, nothing is deleted.
	 */
	public void syncUserGroups() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long syncTime = Long.parseLong(settingsDao.getSyncTime("user"));
				long syncInterval = settingsDao.getSyncInterval("user");
				long currentTime = new Date().getTime() / 1000;
				if (currentTime - syncTime >= syncInterval) {
					UserInfo2 accountInfo = accountDao.getAccount();
					List<Long> groupArr = StringUtils.splitToLongList(accountInfo.getGroupIds());
					if (groupArr == null || groupArr.size() < 1)
						return;
					List<Long> oldGroups = groupDao.queryGroupIds(accountInfo.getUserId() + "");
					List<Long> sameGroups = new ArrayList<>();
					for (long gid : groupArr) {
						for (long oldGid : oldGroups) {
							if (gid == oldGid) {
								sameGroups.add(oldGid);
							}
						}
					}
					oldGroups.removeAll(sameGroups);
					for (long oldGid : oldGroups) {
						groupDao.deleteGroup(oldGid + "", accountInfo.getUserId() + "");
					}
				}
			}
		}).start();
	}

	/**
	 * Reorders the list in place in two passes that keep order within each part. Example: A (owned
	 * by the current user, no new items), B (new items) and C (neither) become B, A, C after the
	 * first pass. The second pass puts owned groups first, giving A, B, C. Unread groups are
	 * sorted by GroupInfo's own ordering.
	 */
	private void sortGroups(List<GroupInfo> groups) {
		List<GroupInfo> unreadGroups = new ArrayList<>();
		List<GroupInfo> readGroups = new ArrayList<>();
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getNewCount() > 0)
				unreadGroups.add(groups.get(i));
			else
				readGroups.add(groups.get(i));
		}
		Collections.sort(unreadGroups);
		groups.clear();
		groups.addAll(unreadGroups);
		groups.addAll(readGroups);
		unreadGroups.clear();
		readGroups.clear();
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getMasterId() == AppApplication.currentUser.getUserId()) {
				unreadGroups.add(groups.get(i));
			} else {
				readGroups.add(groups.get(i));
			}
		}
		groups.clear();
		groups.addAll(unreadGroups);
		groups.addAll(readGroups);
	}

	/**
	 * Sets the stored "newMessage" value of one group to "0", clearing its unread marker.
	 */
	public void saveGroupConfig(String groupId, long lastId) {
		String[] configKeys = new String[] { "newMessage" };
		String[] configValues = new String[] { "0"};
		if (groupDao != null) {
			groupDao.updateGroup(configKeys, configValues, groupId);
		}
	}

	/**
	 * Same reset for one device, found by serial number and the current user.
	 */
	public void saveDeviceConfig(String serialNum) {
		String[] confgKeys = new String[]{ "newMessage"};
		String[] confgValues = new String[]{"0"};
		if (groupListDao != null) {
			groupListDao.updateHardwareGroup(confgKeys, confgValues, serialNum, AppApplication.currentUser.getUserId());
		}
	}

	/**
	 * trendGroups and hardwareSerials collect the devices of the latest hardware reply; the saving
	 * thread reads copies of them.
	 */
	List<GroupInfo> trendGroups = new ArrayList<>();
	List<String> hardwareSerials = new ArrayList<>();

	public void loadHardwareGroups(long uid) {
		trendGroups = groupListDao.queryHardwareGroups(uid, 1, 50);
		// Local devices are checked before asking the server. The first one with new items raises
		// the refresh flag, and the loop stops.
		if (trendGroups != null && trendGroups.size() > 0) {
			for (int i = 0; i < trendGroups.size(); i++) {
				if (trendGroups.get(i).getNewCount() > 0) {
					AppConfig.refreshFlag = 1;
					EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
					trendGroups.clear();
					break;
				}
			}
		}
		// The request carries the last "hwgroup" sync time. A failure resets hardwareLoaded.
		long lastReqTime = Integer.parseInt(settingsDao.getSyncTime("hwgroup"));
		HwListReq hwReq = new HwListReq.Builder().userId(uid).lastReqTime(lastReqTime).build();
		SocketManager.getInstance(context).sendRequest(-267259888,hwReq.toByteArray(),new OnMinaCallBackInterface(){

			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo data) {
				parseHwListResp(data);
			}

			@Override
			public void failed(int code) {
				AppConfig.hardwareLoaded=false;
			}
		});
	}

	private void parseHwListResp(MsgCmdVo data) {
		if (data.getMsgType() == -267259888) {
			try {
				HwListResp stateInfo = IoHandler
						.getInstance().wire.parseFrom(data.getMsg(), HwListResp.class);
				if (stateInfo.state == 200) {
					settingsDao.saveSyncTime("hwgroup", stateInfo.thisReqTime);
					List<HwListResp.ObjHardware> hwArr = stateInfo.objHardware;
					trendGroups.clear();
					hardwareSerials.clear();
					// deviceMap is cleared and rebuilt from this reply, so devices absent from it
					// drop out.
					AppApplication.deviceMap.clear();
					MemberDao groupMemberDao = MemberDao.getInstance(context);
					for (HwListResp.ObjHardware objHardware : hwArr) {
						if(objHardware.updateStatus!=null&&objHardware.updateStatus==1){
							AppConfig.refreshFlag = 1;
							EventBus.getDefault().post(
									new RefreshEvent("MainPagerActivity"));
						}
						DeviceInfo deviceInfo = new DeviceInfo();
						deviceInfo.setSerialNum(objHardware.serialNum);
						deviceInfo.setAvatar(objHardware.avatar);
						deviceInfo.setNickname(objHardware.nickname);
						deviceInfo.setDesc(objHardware.desc);
						deviceInfo.setMasterId(objHardware.masterId);
						deviceInfo.setMasterNickname(objHardware.masterNickname);
						deviceInfo.setState(objHardware.state);
						deviceInfo.setMemberCount(objHardware.memberCount);
						deviceInfo.setNetworkMode(objHardware.networkMode);
						deviceInfo.setUserId(AppApplication.currentUser.getUserId());
						// Permission values are turned into int through their string form.
						deviceInfo.setMonitorPermission(Integer.parseInt(objHardware.monitorPermis+""));
						deviceInfo.setTalkPermission(Integer.parseInt(objHardware.talkPermis+""));
						deviceInfo.setPlayPermission(Integer.parseInt(objHardware.playPermis+""));
						AppApplication.deviceMap.put(objHardware.serialNum, deviceInfo);
						List<GroupMember> members = new ArrayList<>();
						for (HwListResp.ObjHardware.ObjMember objMember : objHardware.objMember) {
							GroupMember member = new GroupMember();
							member.setUserId(objMember.userId);
							member.setAvatar(objMember.avatar);
							member.setHardware(false);
							member.setDevice(deviceInfo);
							member.setOwnerId(AppApplication.currentUser.getUserId());
							members.add(member);
						}
						// Each device also gets a member entry of its own, with user id 0, the
						// hardware flag and role 1. It is saved with the user members under the
						// serial number.
						GroupMember hw = new GroupMember();
						hw.setUserId(0L);
						hw.setOwnerId(AppApplication.currentUser.getUserId());
						hw.setAvatar(objHardware.avatar);
						hw.setNickname(objHardware.nickname);
						hw.setHardware(true);
						hw.setDevice(deviceInfo);
						hw.setRole(1L);
						members.add(hw);
						if (members.size() > 0) {
							groupMemberDao.saveMembers(members, AppApplication.currentUser.getUserId(), objHardware.serialNum);
						}
						GroupInfo group = new GroupInfo();
						group.setDevice(deviceInfo);
						group.setHardware(true);
						group.setGroupDesc(objHardware.desc);
						group.setGroupLogo(AppConfig.getAvatarUrl(objHardware.avatar));
						group.setUserId(AppApplication.currentUser.getUserId());
						// Master id and new count come from stored rows. The member count read
						// here is replaced two lines below by the reply's value, and updateStatus,
						// when present, replaces the new count.
						group.setMasterId(groupListDao.getMasterId(objHardware.serialNum, AppApplication.currentUser.getUserId()));
						group.setMemberCount(groupListDao.getMemberCount(objHardware.serialNum, AppApplication.currentUser.getUserId()));
						group.setNewCount(groupListDao.getNewCount(objHardware.serialNum, AppApplication.currentUser.getUserId()));
						group.setLastUpdTime(TimeUtil.getCurrentTime());
						group.setMemberCount(objHardware.memberCount);
						if(objHardware.updateStatus!=null)
							group.setNewCount(objHardware.updateStatus);
						trendGroups.add(group);
						hardwareSerials.add(objHardware.serialNum);
					}
					// Set before the saving thread finishes, so it marks a parsed reply, not saved
					// rows.
					AppConfig.hardwareLoaded=true;
					Log.d("MyGroupListModel", "获取成功");
					// Removes stored devices missing from this response, together with their
					// members, voices and chats. It then saves the new entries and posts the
					// refreshed list. It reads copies of hardwareSerials and trendGroups, which the
					// loop above has just filled.
					final List<String> serials = new ArrayList<>(hardwareSerials);
					final List<GroupInfo> hwGroups = new ArrayList<>(trendGroups);
					new Thread() {
						@Override
						public void run() {
							List<String> existHardware = groupListDao.querySerialNums(AppApplication.currentUser.getUserId());
							for (String hardwareID : existHardware) {
								if (!serials.contains(hardwareID)) {
									groupListDao.deleteHardwareGroup(hardwareID, AppApplication.currentUser.getUserId());
									memberDao.deleteMembers(hardwareID, AppApplication.currentUser.getUserId());
									voiceDao.deleteVoices(hardwareID, AppApplication.currentUser.getUserId());
									trendDao.deleteChats(hardwareID, AppApplication.currentUser.getUserId());
								}
							}
							groupListDao.saveHardwareGroups(hwGroups);
							// Read into locals: the shared groupItems may hold a detail batch that
							// loadRunnable has still to save.
							List<GroupInfo> groupItems = groupDao.queryGroups(AppApplication.currentUser.getUserId() + "", pageNum, pageSize);
							sortGroups(groupItems);
							List<GroupInfo> hwItems = groupListDao.queryHardwareGroups(AppApplication.currentUser.getUserId(), pageNum, 50);
							List<GroupInfo> allList = new ArrayList<GroupInfo>();
							if (listMode == 1) {
								allList.addAll(groupItems);
							} else if (listMode == 2) {
								allList.addAll(hwItems);
							} else {
								allList.addAll(hwItems);
								allList.addAll(groupItems);
							}
							Message msg = uiHandler.obtainMessage();
							msg.obj = allList;
							uiHandler.sendMessage(msg);
							if (listener != null) {
								listener.onCleared();
							}
						}
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	//群推荐
	public void loadRecommendedGroups() {
		// Asks for the first page of ten recommendations. They are marked groupType 1, appended
		// through onListAppended and not stored. Failures are ignored.
		final List<GroupInfo> groups = new ArrayList<GroupInfo>();
		GroupRecommendReq groupRecommendReq = new GroupRecommendReq.Builder().userId(AppApplication.currentUser.getUserId()).page(1).pageSize(10).build();
		SocketManager.getInstance(context).sendRequest(-267980759, groupRecommendReq.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo data) {
				if (data.getMsgType() == -267980759) {
					try {
						GroupRecommendResp groupRecommendResp = IoHandler
								.getInstance().wire.parseFrom(data.getMsg(), GroupRecommendResp.class);
						if (groupRecommendResp.state.longValue() == 200L) {
							List<GroupRecommendResp.ObjGroup> objGroups = groupRecommendResp.result.objGroup;
							for (int i = 0; i < objGroups.size(); i++) {
								GroupInfo groupInfo = new GroupInfo();
								groupInfo.setGroupId(objGroups.get(i).groupId);
								groupInfo.setGroupName(objGroups.get(i).groupName);
								groupInfo.setJoined(objGroups.get(i).isJoined);
								groupInfo.setGroupLogo(objGroups.get(i).groupLogo);
								if (objGroups.get(i).groupMasterId != null) {
									groupInfo.setMasterId(objGroups.get(i).groupMasterId);
								}
								groupInfo.setGroupType(1L);
								groups.add(groupInfo);
							}
							listener.onListAppended(groups);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int code) {

			}
		});
	}
}
