/*
 * Fetches a user's profile over the socket connection and copies the answer into the Users object
 * the caller passed in, reporting loading, success or failure through a Handler. getUserInfo sends
 * the request, and a successful reply is decoded on a new thread by parseMsg. That thread also
 * drops local friend and follow rows the server no longer confirms. When the profile is the
 * signed-in user's own, it refreshes the cached account in AppApplication.consumer. The callback
 * and the user are fields reset on every request, so only the latest callback is notified.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.FriendDao;
import com.galvivan.presenters.interfaces.UserHomePage;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;

public class UserHomePageModel implements UserHomePage.IModel {
	private Context mContext;
	/**
	 * Replaced on each getUserInfo call, so the Handler always reports to the most recent one.
	 */
	private UserHomePage.GetUserInfoCallback mCallback;
	/**
	 * This is the caller's own object, filled in place and handed back on success.
	 */
	private Users mUser;
	private long mUserId;
	/**
	 * Handler的常量值，标记加载数据中
	 */
	private static final int LOADING_CODE = 100;
	/**
	 * Handler的常量值，标记加载数据成功
	 */
	private static final int SUCCESS_CODE = 200;
	/**
	 * 消息
	 */
	Message mMsg;
	/**
	 * 数据加载进度条更新消息，子线程与主线程的消息通道
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that built the model, since the Handler has no explicit Looper. A
			// failure code with no matching text in failed leaves obj null, so onFailure then
			// receives a null message.
			switch(msg.what){
			case LOADING_CODE:
				mCallback.onLoading();
				break;
			case SUCCESS_CODE:
				// Passes the same mUser object, already updated by parseMsg.
				mCallback.onSuccess(mUser);
				break;
			default:
				String respMsg = (String)msg.obj;
				mCallback.onFailure(msg.what, respMsg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public UserHomePageModel(Context context) {
		mContext = context;
	}

	@Override
	public void getUserInfo(Users user, UserHomePage.GetUserInfoCallback callback) {
		mCallback = callback;
		mUser = user;
		// The sender is the signed-in user from AppApplication.consumer, and the target is the
		// passed user's id.
		SocketManager.getInstance(mContext).getUserInfo(AppApplication.consumer.getUserId(), 
				user.getUserId(), new OnMinaCallBackInterface() {
			@Override
			public void success(MsgCmdVo msgCmdVo) {
				parseMsg(msgCmdVo);
			}
			@Override
			public void loading() {
				if(null != mHandler){
					mHandler.sendEmptyMessage(LOADING_CODE);
				}
			}
			@Override
			public void failed(int code) {
				if(null != mHandler){
					mMsg = mHandler.obtainMessage();
					mMsg.what = code;
					// Only 501, 503 and 504 get a localized text; any other code is forwarded with
					// obj left null.
					if(code == 503){
						mMsg.obj = mContext.getResources().getString(R.string.overTime);
					}else if(code == 504){
						mMsg.obj = mContext.getResources().getString(R.string.noNetwork);
					}else if(code == 501){
						mMsg.obj = mContext.getResources().getString(R.string.connectFail);
					}
					mHandler.sendMessage(mMsg);
				}
			}
		});
	}

	@Override
	public void destroy() {
		
	}
	
	private void parseMsg(final MsgCmdVo msgCmdVo){
		if(null != msgCmdVo){
			// Both DAOs are built on the calling thread before the worker starts, and are captured
			// as finals for it.
			final AttentionDao mAttentionDao = new AttentionDao(mContext);
			final FriendDao mFriendDao = new FriendDao(mContext);
			new Thread(){
				@Override
				public void run() {
					// A reply of any other message type falls through without sending a message,
					// so the callback never learns the request ended.
					try {
						// 个人信息响应类型
						if(msgCmdVo.getMsgType() == -268111870){
							// Decodes the payload with the shared Wire instance. A decode failure
							// raises IOException and is reported below as 501.
							final ViewPersonalInfoResp respPersonal = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ViewPersonalInfoResp.class);
							long infoRespCode = respPersonal.state;
							
							// State 200 is success; any other state is forwarded as the failure
							// code together with the server's msg text.
							if(infoRespCode == 200){
								mUser.setUserId(respPersonal.result.userId);
								mUser.setNickname(respPersonal.result.nickname);
								mUser.setAvatar(respPersonal.result.avatar);
								mUser.setSex(respPersonal.result.sex);
								mUser.setLevel(respPersonal.result.level);
								
								mUser.setFollow_count(respPersonal.result.followCount);
								// Nullable fields are copied only when present, so a missing value
								// keeps whatever the caller's object already held.
								if(respPersonal.result.followerCount != null){
									mUser.setFollower_count(respPersonal.result.followerCount);
								}
								mUser.setVoice_count(respPersonal.result.voiceCount);
								if(respPersonal.result.albumCount != null){
									mUser.setAlbum_count(respPersonal.result.albumCount);
								}
								mUser.setSignature(respPersonal.result.signature);
								mUser.setProfile(respPersonal.result.profile);
								mUser.setFriendCount(respPersonal.result.friendCount);
								if(respPersonal.result.friendState != null){
									// A friendState of 0 removes the matching local friend row,
									// keeping the local table in line with the server.
									mUser.setFriendState(respPersonal.result.friendState);
									//移除好友
									if(respPersonal.result.friendState == 0 
											&& mFriendDao.hasFriend(AppApplication.consumer.getUserId(), respPersonal.result.userId)){
										mFriendDao.deleteFriend(AppApplication.consumer.getUserId(), respPersonal.result.userId);
									}
								}
								if(respPersonal.result.followState != null){
									// A followState of false removes the local follow row in the
									// same way.
									mUser.setFollow_state(respPersonal.result.followState);
								
									//移除关注
									if((boolean)respPersonal.result.followState == false 
											&& mAttentionDao.hasAttention(AppApplication.consumer.getUserId(), respPersonal.result.userId)){
										mAttentionDao.deleteAttention(AppApplication.consumer.getUserId(), respPersonal.result.userId);
									}
								}
								//个人信息大头像
								mUser.setLargeAvatar(BasicUtil.getPictureAddress(respPersonal.result.largeAvatar));
                                //如果是自己，则更新本地缓存的个人信息
								if(AppApplication.consumer.getUserId() == mUser.getUserId()){
									AppApplication.consumer.setNickname(mUser.getNickname());
									AppApplication.consumer.setAvatar(BasicUtil.getPictureAddress(mUser.getAvatar()));
									AppApplication.consumer.setSex(mUser.getSex());
									AppApplication.consumer.setLevel(mUser.getLevel());
									AppApplication.consumer.setFollowCount(mUser.getFollow_count());
									AppApplication.consumer.setFollowerCount(mUser.getFollower_count());
									AppApplication.consumer.setVoiceCount(mUser.getVoice_count());
									AppApplication.consumer.setAlbumCount(mUser.getAlbum_count());
									AppApplication.consumer.setSignature(mUser.getSignature());
									AppApplication.consumer.setProfile(mUser.getProfile());
									AppApplication.consumer.setFriendCount(mUser.getFriendCount());
								}
								
								// Success is sent only after the table clean-up and the cache
								// update, so the UI sees both already done.
								if(null != mHandler){
									mHandler.sendEmptyMessage(SUCCESS_CODE);
								}
							}else{
								String respMsg = respPersonal.msg;
								if(null != mHandler){
									mMsg = mHandler.obtainMessage();
									// The long state is narrowed to int to serve as the message
									// code.
									mMsg.what = (int)infoRespCode;
									mMsg.obj = respMsg;
									mHandler.sendMessage(mMsg);
								}
							}
						}
					} catch (IOException e) {
						// An IOException is reported with the same 501 code and text as a connect
						// failure from the socket.
						e.printStackTrace();
						if(null != mHandler){
							mMsg = mHandler.obtainMessage();
							mMsg.what = 501;
							mMsg.obj = mContext.getResources().getString(R.string.connectFail);
							mHandler.sendMessage(mMsg);
						}
					}
				};
			}.start();
		}
	}

}
