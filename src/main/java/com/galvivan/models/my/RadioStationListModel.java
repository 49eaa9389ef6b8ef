/*
 * Requests one page of radio stations over the socket and reports it to a LessonContract callback
 * through a Handler. loadLessons stores the page parameters and sends the request. The socket
 * callbacks post 100 while loading, and an error number with its text on failure. Each reply is
 * parsed on a new background thread, which replaces radioStations, the counts and lastReqTime,
 * then posts 200 or the server state for the handler to turn into onSuccess or onFailure.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.discover.req.RadioStationListReq;
import Jjd.messagePush.vo.discover.resp.RadioStationListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.contract.LessonContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter that pages a radio station list over the socket. loadLesson and loadLessonPage do
 * nothing.
 */
public class RadioStationListModel implements LessonContract.Presenter {

	private Context context;
	private long userId;
	private int pageIndex;
	private int pageSize;
	/**
	 * Never reset in this class. After the first successful reply, each request sends the
	 * lastReqTime that the server returned last.
	 */
	private long lastReqTime = 0;
	private long totalCount;
	private long pageCount;

	/**
	 * Replaced as a whole by each successful reply, never changed in place.
	 */
	private ArrayList<UserInfo> radioStations = new ArrayList<>();
	private LessonContract.Callback callback;
	Message message;
	
	/**
	 * Handler() with no Looper binds to the Looper of the thread that builds this object, so the
	 * object must be created on a thread that has one. callback is not null-checked; loadLessons
	 * sets it before any request is sent.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 100:
					callback.onLoading();
					break;
				case 200:
					// obj is always false in this class.
					boolean info = (Boolean)msg.obj;
					callback.onSuccess(pageIndex, pageCount, totalCount, radioStations,info);
					break;
				default:
					// Any other what, whether a socket error number or a server state, is reported
					// as a failure.
					String error = (String)msg.obj;
					callback.onFailure(msg.what, error);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public RadioStationListModel(Context context){
		this.context = context;
	}
	
	@Override
	public void loadLessons(long userId, int pageIndex, int pageSize,LessonContract.Callback callback) {
		this.callback = callback;
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		
		RadioStationListReq req=new RadioStationListReq.Builder()
				.userId(userId)
				.lastReqTime(lastReqTime)
				.page(pageIndex)
				.pageSize(pageSize)
				.build();
		SocketManager.getInstance(context).sendRequest(-268242942, req.toByteArray(), new OnMinaCallBackInterface() {
			
			@Override
			public void success(MsgCmdVo msg) {
				handleRadioStationResponse(msg);
			}
			
			@Override
			public void loading() {
				if(null != uiHandler)uiHandler.sendEmptyMessage(100);
			}
			
			@Override
			public void failed(int errorNo) {
				if(null != uiHandler){
					Message message = uiHandler.obtainMessage();
					message.what = errorNo;
					// Only these three numbers get a text. Any other error number leaves obj null,
					// so onFailure receives null.
					if(errorNo == 503){
						message.obj = context.getResources().getString(R.string.overTime);
					}else if(errorNo == 504){
						message.obj = context.getResources().getString(R.string.noNetwork);
					}else if(errorNo == 501){
						message.obj = context.getResources().getString(R.string.connectFail);
					}
					uiHandler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public void onStart() {
		
	}

	/**
	 * Parsing runs on a fresh thread for each reply, and a null reply is ignored.
	 */
	private void handleRadioStationResponse(final MsgCmdVo msg){
		if(msg != null){
			new Thread(){
				public void run(){
					try {
						// Replies of any other message type are dropped without a UI message.
						if(msg.getMsgType() == -268242942){
							RadioStationListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), RadioStationListResp.class);
							long state = resp.state;
							if(state == 200L){
								lastReqTime = resp.result.lastReqTime;
								List<RadioStationListResp.ObjUser> voiceList = resp.result.objUser;
								totalCount = resp.result.totalCount;
								pageCount = resp.result.pageCount;
								final ArrayList<UserInfo> stations = new ArrayList<>();
								for (RadioStationListResp.ObjUser obj : voiceList) {
									UserInfo userInfo = new UserInfo();
									userInfo.setUserId(obj.userId);
									userInfo.setNickname(obj.nickname);
									userInfo.setAvatar(AppConfig.getFullUrl(obj.avatar));
									userInfo.setLevel(obj.level);
									userInfo.setSignature(obj.signature);
									userInfo.setVoiceCount(obj.voiceCount);
									userInfo.setFriendCount(obj.friendCount);
									userInfo.setFollowState(obj.followState);
									userInfo.setShowFollow(true);
									stations.add(userInfo);
								}
								// The new list is set before 200 is posted, so the handler reads
								// this page.
								radioStations = stations;

								if(uiHandler!= null){
									Message message = uiHandler.obtainMessage();
									message.what = 200;
									message.obj = false;
									uiHandler.sendMessage(message);
								}
							}else{
								String error = resp.msg;
								if(uiHandler!= null){
									Message message = uiHandler.obtainMessage();
									// The server state, cast to int, becomes the failure code and
									// is sent with the reply's msg.
									message.what = (int) state;
									message.obj = error;
									uiHandler.sendMessage(message);
								}
							}
						}
					} catch (IOException e) {
						// Only IOException is caught, and it is just printed, so no UI message
						// follows; any other exception ends this thread.
						e.printStackTrace();
					}

				}
			}.start();			
			
		}
	}

	@Override
	public void loadLesson(long keyword, int pageIndex, int pageSize,
			LessonContract.Callback callback) {

	}

	@Override
	public void loadLessonPage(long categoryId, int pageIndex, int pageSize,
			LessonContract.Callback callback) {
		
	}

}
