/*
 * Loads a group's discussion messages into the local DiscussStore and hands pages of them to a
 * ListResultCallback, and sends new text or voice discussions. loadDiscuss starts loadRunnable at
 * once to show the cached page; for the first page it then either fetches details for IDs the
 * group already carries or asks the socket for the ID list, and success feeds that list back into
 * requestDiscussDetails, which fetches details in batches of up to 50 until localIds is empty. The
 * fields group, pageIndex, listener, pendingIds, localIds, loadingDiscuss and requestCount carry
 * one load's state across these callbacks, so a second load started before replies arrive
 * overwrites them. A voice message is first uploaded over HTTP, and the returned URL is then sent
 * as a discussion whose success saves it and reposts the page through uiHandler.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DiscussListInitReq;
import Jjd.messagePush.vo.group.req.DiscussListReq;
import Jjd.messagePush.vo.group.req.GroupDiscussNewReq;
import Jjd.messagePush.vo.group.req.IncClearReq;
import Jjd.messagePush.vo.group.req.SendDiscussReq;
import Jjd.messagePush.vo.group.resp.DiscussListIncResp;
import Jjd.messagePush.vo.group.resp.DiscussListResp;
import Jjd.messagePush.vo.group.resp.GroupDiscussNewResp;
import Jjd.messagePush.vo.group.resp.SendDiscussResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.DiscussStore;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.models.callback.ListResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussLoader implements OnMinaCallBackInterface,ApiRequestClient.RequestCallback2{
	private Context context;
	private ConfigStore settingsStore;
	private DiscussStore discussStore;
	private GroupInfoDao groupStore;
	private ApiRequestClient uploader;
	/**
	 * True while an ID-list request is outstanding; success uses it to tell an ID-list reply from
	 * a detail reply, so detail replies are expected to arrive with it false.
	 */
	private boolean loadingDiscuss = false;
	/**
	 * requestCount counts detail replies since it was last reset to 0, so the first reply of a
	 * sync sees 1 and goes through loadRunnable.
	 */
	private int pageIndex,requestCount;
	private long userId;
	private GroupInfo group;
	private List<Long> pendingIds; //本次请求详情的讨论ID
	private List<Long> localIds; //等待请求详情的讨论ID
	private ListResultCallback listener;
	private List<PrivateMessage> discussList; //讨论列表
	private String uploadKey; //文件的唯一标识
	private long durationMillis,groupId;
	
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs
	 * this loader; worker threads send it a List<PrivateMessage> in msg.obj, which it passes to
	 * listener.success.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listener.success((List<PrivateMessage>)msg.obj);
		};
	};
	
	/**
	 * Runs on a worker thread. Any server results held in discussList are saved before the query,
	 * so the page read back includes them; on the call from loadDiscuss the list may be empty and
	 * only the cache is read.
	 */
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			if(discussList.size() > 0){//服务器返回讨论数据
				discussStore.saveDiscusses(discussList, (int)AppApplication.currentUser.getUserId());
			}
			// Replaces discussList with the queried list; later detail responses put their
			// batches in new lists.
			discussList = discussStore.queryDiscusses(""+group.getGroupId(), ""+AppApplication.currentUser.getUserId(), pageIndex, 20);
			msg.obj = discussList;
			uiHandler.sendMessage(msg);
		}
	};
	
	
	
	public DiscussLoader(Context context){
		this.context = context;
		settingsStore = ConfigStore.getInstance(context);
		discussStore = DiscussStore.getInstance(context);
		groupStore = GroupInfoDao.getInstance(context);
		discussList = new ArrayList<PrivateMessage>();
		uploader = new ApiRequestClient(this);
		localIds = new ArrayList<Long>();
		pendingIds = new ArrayList<Long>();
	}
	
	/**
	 * 讨论列表
	 * @param group
	 * @param userId
	 * @param index
	 * @param type 是否强制刷新
	 * @param listener
	 */
	public void loadDiscuss(GroupInfo group,long userId,int index,boolean type,ListResultCallback listener){
		pageIndex = index;
		this.group = group;
		this.userId = userId;
		this.listener = listener;
		// Current time in seconds, compared below with the stored update time and update interval.
		long iTime = new Date().getTime() / 1000;
		// The cached page is loaded for every index before any network request, so the UI fills
		// from the database first.
		Thread thread = new Thread(loadRunnable);
		thread.start();
		// Only an index of 1 or less syncs with the server; later pages come from the cache alone.
		if(index <= 1){
			// The stored update time is a string parsed as a long; a value of 0 takes the
			// first-sync branch.
			long lastUpdTime = Long.parseLong(settingsStore.getUpdateTime("discuss", group.getGroupId()));
			if(lastUpdTime == 0){
					// If the group already carries discussion IDs, the ID-list request is skipped
					// and details are fetched directly.
					if(group.getDiscussIds() != null && group.getDiscussIds().size() > 0){ //群组信息中已有讨论ID列表
						requestCount = 0;
						requestDiscussDetails(group.getDiscussIds());
					}else{
						//请求获得讨论ID列表
						requestCount = 0;
						// Set before sending so success treats the next reply as the ID list.
						loadingDiscuss = true;
						DiscussListReq req = new DiscussListReq.Builder().groupId(group.getGroupId()).userId(userId).lastUdpTime(lastUpdTime).build();
						SocketManager.getInstance(context).sendRequest(-267980768, req.toByteArray(), this);
					}
			}else{ //更新讨论ID列表
				long iDisTime = settingsStore.getUpdateInterval("discuss", group.getGroupId());
				// Example: last update 1000, interval 600, now 1700 gives 700 > 600 and a new
				// ID-list request; at 1500 the gap of 500 sends nothing unless type forces it.
				if(iTime - lastUpdTime > iDisTime || type){ //距离上次更新时间超过间隔或强制刷新,重新请求讨论id列表
					requestCount = 0;
					loadingDiscuss = true;
					DiscussListReq req = new DiscussListReq.Builder().groupId(group.getGroupId()).userId(userId).lastUdpTime(lastUpdTime).build();
					SocketManager.getInstance(context).sendRequest(-267980768, req.toByteArray(), this);
				}
			}
		}
	}
	
	/**
	 * 请求讨论列表详情
	 * @param discussIds 要请求的id列表
	 */
	private void requestDiscussDetails(List<Long> discussIds){
		// localIds becomes the full set still to fetch; success removes each reply's pendingIds
		// from it and calls back here with the rest.
		localIds.clear();
		localIds.addAll(discussIds); //待请求的所有讨论id
		if(!discussIds.isEmpty()){
			// Batches are taken from the end. Example: 120 IDs send indices 70 to 119 first, then
			// of the remaining 70 send 20 to 69, then 0 to 19, three requests in all.
			if(discussIds.size() > 50){ //超过50个,先请求末尾的一批
				pendingIds = discussIds.subList(discussIds.size() - 50, discussIds.size());
				DiscussListInitReq req = new DiscussListInitReq.Builder().userId(userId).groupId(group.getGroupId()).discussIdArray(pendingIds).build();
				SocketManager.getInstance(context).sendRequest(-267980777, req.toByteArray(), this);
			}else{ //不超过50个,一次请求完成
				pendingIds = discussIds;
				DiscussListInitReq req = new DiscussListInitReq.Builder().userId(userId).groupId(group.getGroupId()).discussIdArray(discussIds).build();
				SocketManager.getInstance(context).sendRequest(-267980777, req.toByteArray(), this);
			}
		}else if(discussList == null || discussList.size() == 0){
			listener.failed("");
		}
	}
	
	/**
	 * 发送讨论
	 * @param groupId
	 * @param discussType
	 * @param discussString  讨论文字|语音网址
	 * @param discussLength  语音长度,文字为0 单位毫秒
	 */
	public void sendDiscuss(final long groupId,final long discussType,final String discussString,final long discussLength){
		SendDiscussReq req = new SendDiscussReq.Builder().groupId(groupId).userId(AppApplication.currentUser.getUserId()).discussType(discussType)
				.discussString(discussString).discussLength(discussLength).build();
		// Uses its own anonymous callback, so the reply bypasses this class's success logic and
		// does not touch loadingDiscuss or requestCount.
		SocketManager.getInstance(context).sendRequest(-267980781, req.toByteArray(), new OnMinaCallBackInterface() {
			
			@Override
			public void loading() {
				listener.loading();
			}
			
			@Override
			public void success(MsgCmdVo vo) {
				try {
					final SendDiscussResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), SendDiscussResp.class);
					if(resp.state == 200){
						// On state 200 the sent values plus the server's discussId and sendTime
						// become a local record; it is saved on a worker thread and page pageIndex
						// is reposted through uiHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								PrivateMessage discuss = new PrivateMessage();
								discuss.setDiscussType(discussType);//讨论类型,1:语音
								discuss.setDiscussString(discussString); //讨论文字|语音网址
								discuss.setGroupId(groupId); //群组id
								discuss.setUserId(AppApplication.currentUser.getUserId()); //用户id
								discuss.setCurrentUserId(AppApplication.currentUser.getUserId());
								discuss.setNickname(AppApplication.currentUser.getNickname());
								discuss.setAvatar(AppApplication.currentUser.getAvatar());
								discuss.setLevel(AppApplication.currentUser.getLevel());
								discuss.setDiscussId(resp.discussId);//讨论Id
								discuss.setDiscussTime(resp.sendTime);//发送时间
								List<PrivateMessage> sent = new ArrayList<PrivateMessage>();
								sent.add(discuss);
								discussStore.saveDiscusses(sent, (int)AppApplication.currentUser.getUserId());
								Message msg = new Message();
								msg.obj = discussStore.queryDiscusses(""+groupId, ""+AppApplication.currentUser.getUserId(), pageIndex, 20);
								uiHandler.sendMessage(msg);
							}
						}).start();
					}
				} catch (IOException e) {
					listener.failed("发送失败,请稍后再试.");
					e.printStackTrace();
				}
			}
			
			@Override
			public void failed(int rCode) {
				listener.failed("发送失败,请稍后再试.");
			}
		});
	}
	
	@Override
	public void loading() {
		
	}
	
	@Override
	public void success(MsgCmdVo vo) {
		try {
			// An ID-list reply clears the flag and starts the detail batches; any other reply is
			// taken as a detail batch.
			if(loadingDiscuss){ //讨论id列表请求结果
				loadingDiscuss = false;
				if(vo.getMsgType() == -267980768){
					DiscussListIncResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), DiscussListIncResp.class);
					if(resp.state == 200){
						requestDiscussDetails(resp.result.discussIdArray);//请求讨论列表详情
					}else{
						listener.failed(resp.msg);
					}
				}
			}else{
				requestCount ++;
				//讨论id列表详情请求结果
				List<PrivateMessage> batch = new ArrayList<PrivateMessage>();
				// id is a long, so it boxes to Long and List.remove(Object) removes a matching ID
				// rather than an index.
				for(long id : pendingIds){
					localIds.remove(id);
				}
				List<Long> ids = new ArrayList<Long>();
				ids.addAll(localIds);
				// The next batch is requested before this reply is parsed, which replaces
				// pendingIds and localIds for the following reply.
				if(!ids.isEmpty()){
					requestDiscussDetails(ids);//继续请求未完成的
				}
				// A reply of another message type is counted and triggers the next batch but is
				// otherwise ignored.
				if(vo.getMsgType() == -267980777){
					DiscussListResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), DiscussListResp.class);
					if(resp.state == 200){
						List<DiscussListResp.ObjDiscuss> objDiscuss = resp.objDiscuss;
						// The server's thisUpdTime becomes the stored update time that the next
						// loadDiscuss compares against.
						settingsStore.setUpdateTime("discuss", resp.thisUpdTime, group.getGroupId());
						for(DiscussListResp.ObjDiscuss disc : objDiscuss){
							PrivateMessage discuss = new PrivateMessage();
							discuss.setDiscussId(disc.discussId.intValue());//讨论Id
							discuss.setGroupId(group.getGroupId()); //群组id
							discuss.setNickname(disc.nickname); //用户名
							discuss.setAvatar(disc.avatar); //用户头像
							discuss.setDiscussTime(disc.discussTime);//发送时间
							discuss.setDiscussString(disc.discussString); //讨论文字|语音网址
							discuss.setLevel(disc.level);//讨论用户等级
							long discussLength = disc.discussLength;
							// Lengths above 1000 are divided by 1000, then capped at 60. Example:
							// 45000 becomes 45, 90000 becomes 90 then 60, 30 stays 30, and 1000 is
							// not divided and is capped to 60.
							if(discussLength > 1000){
								discussLength = discussLength/1000;
							}
							if(discussLength > 60){
								discussLength = 60;
								discuss.setDiscussLength((int)discussLength);
							}else{
								discuss.setDiscussLength((int)discussLength);//讨论语音长度
							}
							discuss.setDiscussType(disc.discussType.intValue());//讨论类型,1:语音
							discuss.setUserId(disc.userId.intValue());//用户id
							batch.add(discuss);
						}
						// The first detail response after an ID-list request hands its batch to
						// loadRunnable, which saves it and reloads page pageIndex; later batches
						// are saved here.
						if(requestCount == 1){
							discussList = batch;
							Thread thread = new Thread(loadRunnable);
							thread.start();
						}else if(batch.size() > 0){
							discussStore.saveDiscusses(batch, (int)AppApplication.currentUser.getUserId());
						}
					}else{
						listener.failed(resp.msg);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			listener.failed("解析错误");
		}
	}
	
	@Override
	public void failed(int rCode) {
		String msg = "";
		switch(rCode){
			case 501:
				if(context != null)
				msg = context.getString(R.string.connectFail);
				break;
			case 503:
				if(context != null)
				msg = context.getString(R.string.overTime);
				break;
			case 504:
				if(context != null)
				msg = context.getString(R.string.noNetwork);
				break;
		}
		listener.failed(msg);
	}
	
	/**
	 * 发送讨论消息
	 * @param url 讨论内容
	 * @param fileUrl 本地文件路径
	 * @param durationMillis 文件时长
	 * @param groupId 
	 * @param type 消息类型
	 * @param listener
	 */
	public void sendMessage(String url,String fileUrl,long durationMillis,long groupId,int type,ListResultCallback listener){
		this.listener = listener;//保持一个句柄
		// Reset to 1 so the page reposted after a successful send is the first page.
		pageIndex = 1;
		listener.loading();
		// Type 1 uploads the file first and sends its URL from onUploadResponse; other types send
		// url at once with a length of 0.
		if(type == 1){//语音
			uploadAudio(fileUrl,durationMillis,groupId,listener);//语音消息
		}else{
			sendAudio(type,url,groupId,listener);
		}
	}
	
	
	public void markRead(long groupId,long userId,long discussId){
		discussStore.markRead(groupId+"", userId+"", discussId+"");
	}
	
	private void sendAudio(int type,String url,long groupId,ListResultCallback listener){
		this.listener = listener;
		sendDiscuss(groupId, type, url, 0);
	}
	
	/**
	 * groupId, durationMillis and uploadKey are kept in fields because onUploadResponse reads them
	 * when the HTTP reply arrives.
	 */
	private void uploadAudio(String fileUrl,long durationMillis,long groupId,ListResultCallback listener){
		this.listener = listener;
		this.groupId = groupId;
		this.durationMillis = durationMillis;
		File file = new File(fileUrl);
		uploadKey = FileUtil.getFileKey(file);
		// Whole seconds clamped to 1..60: 500 ms gives 1, 12400 ms gives 12, 95000 ms gives 60.
		// The discussion itself is later sent with the millisecond duration.
		int txtlength = (int)((durationMillis/1000) >=1 ? durationMillis / 1000 : 1);
		if(txtlength > 60){
			txtlength = 60;
		}
		Map<String, String> params = new HashMap<String, String>();
		// uploadKey is the file's key in both maps and is also the key under which the reply's
		// data object holds the uploaded URL.
		params.put(uploadKey, fileUrl);
		Map<String, String> files = new HashMap<String, String>();
		files.put("file", uploadKey);
		HashMap<String, String> ranges = new HashMap<String, String>();
		uploader.uploadFiles("galvivan/api_web/upload/file", uploadKey, txtlength, params, files, ranges, false, true);
	}
	
	private void onUploadResponse(JSONObject response) {
		try {
			if(response.getInt("code") == 200){
				JSONObject data = response.getJSONObject("data");
				// A missing key throws JSONException, caught below as a send failure.
				String url = data.getString(uploadKey);
				sendDiscuss(groupId, 1, url, durationMillis);
			}else{
				listener.failed("发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.failed("发送失败");
		}
	}

	@Override
	public void requestSucceedResult(String url, String response) {
		try {
			// A body that is not valid JSON is reported as a server error.
			JSONObject root = new JSONObject(response);
			onUploadResponse(root);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.failed("服务器返回错误");
		}
	}

	@Override
	public void requestFailureMessage(String url, HttpError error) {
		listener.failed("发送失败");
	}

	@Override
	public void uploadProgress(String url, int percent) {
		
	}
	
	/**
	 * 加载群讨论更新消息
	 * @param userId
	 * @param listener
	 */
	public void loadNewDiscuss(final long userId,final ListResultCallback listener){
		GroupDiscussNewReq req = new GroupDiscussNewReq.Builder().userId(userId).build();
		// Reports to the listener passed here, which may be null, not to the listener field.
		SocketManager.getInstance(context).sendRequest(-267980763, req.toByteArray(), new OnMinaCallBackInterface() {
			
			@Override
			public void loading() {
				
			}
			
			@Override
			public void success(MsgCmdVo vo) {
				if(vo.getMsgType() == -267980763){
					try {
						GroupDiscussNewResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), GroupDiscussNewResp.class);
						if(resp.state == 200){
							List<GroupDiscussNewResp.ObjGroup> objGroups = resp.result.objGroup;
							List<GroupDiscussNewResp.ObjDiscuss> objDiscuss = null;
							List<PrivateMessage> newDiscusses = new ArrayList<PrivateMessage>();
							long groupId;
							// Each group's discussions are converted as in success, lengths
							// normalized the same way, all into one list.
							if(objGroups.size() > 0){
								for(int i = 0;i < objGroups.size();i ++){
									objDiscuss = objGroups.get(i).objDiscuss;
									groupId = objGroups.get(i).groupId;
									for(GroupDiscussNewResp.ObjDiscuss disc : objDiscuss){
										PrivateMessage discuss = new PrivateMessage();
										discuss.setDiscussId(disc.discussId.intValue());//讨论Id
										discuss.setGroupId(groupId); //群组id
										discuss.setNickname(disc.nickname); //用户名
										discuss.setAvatar(disc.avatar); //用户头像
										discuss.setDiscussTime(disc.discussTime);//发送时间
										discuss.setDiscussString(disc.discussString); //讨论文字|语音网址
										discuss.setLevel(disc.level);//讨论用户等级
										long discussLength = disc.discussLength;
										if(discussLength > 1000){
											discussLength = discussLength/1000;
										}
										if(discussLength > 60){
											discussLength = 60;
											discuss.setDiscussLength((int)discussLength);
										}else{
											discuss.setDiscussLength((int)discussLength);//讨论语音长度
										}
										discuss.setDiscussType(disc.discussType.intValue());//讨论类型,1:语音
										discuss.setUserId(disc.userId.intValue());//用户id
										// Collected in a list local to this response.
										newDiscusses.add(discuss);
										//更新用户未读信息
										String [] keys = {"newMessage"};
										String [] values = {"3"};
										// Sets the group's newMessage column to "3"; it runs once
										// per discussion, writing the same value each time.
										groupStore.update(keys, values, groupId+"");
									}
								}
							}
							
							if(newDiscusses.size() > 0){
								// All groups' discussions are saved together under the given
								// userId.
								discussStore.saveDiscusses(newDiscusses, (int)userId);
							}
							// The listener receives the list even when it is empty.
							if(listener != null)
								listener.success(newDiscusses);
							clearUnread(3, userId);
						}
					} catch (Exception e) {
						if(listener != null)
							listener.failed("");
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void failed(int rCode) {
				if(listener != null)
					listener.failed("");
			}
		});
	}
	
	private void clearUnread(int type,long userId){
		//只构建清空请求,不发送
		IncClearReq.Builder builder = new IncClearReq.Builder();
		IncClearReq req = 
				builder.userId(userId).clearType(type).build();
	}
	
}
