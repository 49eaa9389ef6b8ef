/*
 * Fetches one page of radio-station users over the socket layer and reports it to an IUserList
 * callback on the thread that built the model. getUserList stores the page, size and callback,
 * then asks SocketManager for the list. Replies are parsed on a new worker thread into Users
 * objects. Loading, success and failure all travel as Messages to mHandler, which calls the stored
 * callback. mPage, mPageCount, mTotalCount and mUserList are set before the success message is
 * sent and read when it is handled.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.discover.resp.RadioStationListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Users;
import com.galvivan.contracts.IUserList;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotRadioListModel implements IUserList.Model{
	
	/**
	 * These are Message.what values for mHandler; failure paths put raw response codes in the same
	 * field, and any other value reaches the handler's default failure branch.
	 */
	private final static int LOADING_CODE = 100;
	private final static int SUCCESS_CODE = 200;
	
	private IUserList.GetUserListCallback mCallback;
	private Context mContext;
	/**
	 * Holds the server's lastReqTime. It is 0 until the first successful response and is sent back
	 * with each later request.
	 */
	private long mLastRequestTime;
	private long mUserId;
	private int mPage;
	private int mPageSize;
	private long mTotalCount;
	private long mPageCount;
	Message mMsg;
	private ArrayList<Users> mUserList; // 从服务器获取的电台用户列表
	
	public HotRadioListModel(Context context) {
		mLastRequestTime = 0;
		mUserList = new ArrayList<Users>();
		mContext = context;
	}

	@Override
	public void getUserList(long userId, int page, int pageSize, IUserList.GetUserListCallback callback) {
		mCallback = callback;	
		mUserId = userId;
		mPage = page;
		mPageSize = pageSize;
		
		// The callback object is invoked by the socket layer; every branch forwards its outcome to
		// mHandler instead of calling mCallback directly.
		SocketManager
		.getInstance(mContext)
		.getRadio_Station_List(userId, mLastRequestTime, page, pageSize, new OnMinaCallBackInterface() {
			
			@Override
			public void loading() {
				if(null != mHandler){
					mHandler.sendEmptyMessage(LOADING_CODE);
				}
			}
			
			@Override
			public void success(MsgCmdVo msg) {
				parseMsg(msg);
			}
			
			@Override
			public void failed(int respCode) {
				if(null != mHandler){
					mMsg = mHandler.obtainMessage();
					mMsg.what = respCode;
					
					/** 503(连接超时) */
					/** 504(没有网络) */
					/** 501(连接失败) */
					if(respCode == 503){
						mMsg.obj = mContext.getResources().getString(R.string.overTime);
					}else if(respCode == 504){
						mMsg.obj = mContext.getResources().getString(R.string.noNetwork);
					}else if(respCode == 501){
						mMsg.obj = mContext.getResources().getString(R.string.connectFail);
					}
					// For codes other than 503, 504 and 501, obj stays null, so onFailure receives
					// a null message.
					mHandler.sendMessage(mMsg);
				}
			}
		});
	}

	@Override
	public void refreshList(long userId, int page, int pageSize,
			IUserList.GetUserListCallback callback) {
		
	}

	@Override
	public void destroy() {
		
	}
	
	private void parseMsg(final MsgCmdVo msgCmdVo){
		if(null != msgCmdVo){
			// Parsing runs on its own thread per reply; only the handler touches the callback.
			new Thread(){

				public void run() {
					try {
						// Replies of any other message type are dropped without calling back.
						if(msgCmdVo.getMsgType() == -268242942){
							RadioStationListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),RadioStationListResp.class);
							long respCode = resp.state;
							if(respCode == 200){
								// Stored so that the next getUserList call sends this time.
								mLastRequestTime = resp.result.lastReqTime;
								List<RadioStationListResp.ObjUser> objUsers = resp.result.objUser;
								mTotalCount = resp.result.totalCount;
								mPageCount = resp.result.pageCount;
								// The list is replaced, not appended, so each success carries one
								// page. A new list is filled on the worker thread and then handed to the handler.
								final ArrayList<Users> userList = new ArrayList<Users>();

								Users user;
								for(RadioStationListResp.ObjUser objUser : objUsers){
									user = new Users();
									user.setUserId(objUser.userId);
									user.setNickname(objUser.nickname);
									user.setAvatar(BasicUtil.getPictureAddress(objUser.avatar));
									user.setLevel(objUser.level);
									user.setSignature(objUser.signature);
									user.setVoice_count(objUser.voiceCount);
									user.setFriendCount(objUser.friendCount);
									user.setFollow_state(objUser.followState);
									user.setCanOperate(true);
									
									userList.add(user);
								}
								
								mUserList = userList;
								if(null != mHandler){
									mMsg = mHandler.obtainMessage();
									mMsg.what = SUCCESS_CODE;
									// This path always sets update to false.
									mMsg.obj = false;
									mHandler.sendMessage(mMsg);
								}
							}else{
								String msg = resp.msg;
								
								if(null != mHandler){
									mMsg = mHandler.obtainMessage();
									// The server state is narrowed to int for Message.what; for
									// example, a state of 500 arrives as what 500 and goes to
									// onFailure with resp.msg.
									mMsg.what = (int)respCode;
									mMsg.obj = msg;
									mHandler.sendMessage(mMsg);
								}
							}
						}
					} catch (IOException e) {
						// A parse failure is only logged, and the callback gets no message.
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	/**
	 * Built with no Looper argument during construction, so it dispatches on the constructing
	 * thread's looper, which must exist there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_CODE:
				mCallback.onLoading();
				break;
			case SUCCESS_CODE:
				boolean update = (Boolean) msg.obj; //标识是否需要更新View
				// Reads the shared fields written on the worker thread; mPage is the page from the
				// latest getUserList call.
				mCallback.onSuccess(mPage, mPageCount, mTotalCount, mUserList, update);
				break;
			default:
				String respMsg = (String) msg.obj;
				mCallback.onFailure(msg.what, respMsg);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
