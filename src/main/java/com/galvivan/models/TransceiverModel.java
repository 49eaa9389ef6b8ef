/*
 * Loads two kinds of user lists over the socket for a TransceiverInterface: a paged list of
 * stations and a short list of recommended users. Both requests send their replies to
 * getRadioStationData, which picks the parser by message type and turns each entry into a Users
 * bean. The paged list keeps state between calls: the page last asked for, plus the page count and
 * lastRequestTime from the latest reply, which the next page request sends back. When either
 * request fails, requestFailure is called with the code.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.common.resp.RecommendUserResp;
import Jjd.messagePush.vo.discover.resp.RadioStationListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.presenters.interfaces.TransceiverInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 收发器
 */
public class TransceiverModel {
	
	private Context context;
	
	private TransceiverInterface transceiverInterface;
	/**
	 * Holds the page last requested, which is one above the page argument. It is reported back
	 * with each paged reply.
	 */
	private int page = 0;
	private long page_count = 0;
	/**
	 * 0 until the first paged reply, then that reply's lastReqTime. It is sent with every later
	 * page request.
	 */
	private long lastRequestTime = 0;
	private int level;//用户等级
	
	public TransceiverModel(TransceiverInterface callBack, Context context) {
		this.transceiverInterface = callBack;
		this.context = context;
	}

	/**
	 * 加载收发器推荐的电台
	 */
	public void loadDataFromSocket(int page) {
		// The caller passes the zero-based index already loaded. For example, passing 0 requests
		// page 1, with 30 entries per page.
		this.page = page+1;
		SocketManager.getInstance(context).
	getRadio_Station_List(AppApplication.consumer.getUserId(), lastRequestTime, this.page, 30, new OnMinaCallBackInterface() {

			@Override
			public void loading() {
				
			}

			@Override
			public void success(MsgCmdVo obj) {
				getRadioStationData(obj);
			}

			@Override
			public void failed(int code) {
				transceiverInterface.requestFailure(code);
			}
		});
	}
	
	/**
	 * 获取推荐电台数据
	 * @param level 0:活跃 ， 1:潜力（推荐）
	 */
	public void getRecommendUsers(int level) {
		this.level = level;
		// Asks for 20 users of the given level. The reply is not paged, so none of the paging
		// fields are sent or updated.
		SocketManager.getInstance(context).
			getCommon_Recommend_User(20, level, AppApplication.consumer.getUserId(), new OnMinaCallBackInterface() {
				
				@Override
				public void loading() {
					
				}
				
				@Override
				public void success(MsgCmdVo obj) {
					getRadioStationData(obj);
				}
				
				@Override
				public void failed(int code) {
					transceiverInterface.requestFailure(code);
				}
			});
	}
	
	
	private void getRadioStationData(MsgCmdVo obj) {
		// Replies are told apart by message type. Any other type is ignored without a callback.
		if (obj.getMsgType() == -268242942) {
			try {
				RadioStationListResp tResp=IoHandler.getInstance().wire.
						parseFrom(obj.getMsg(), RadioStationListResp.class);
				
				List<RadioStationListResp.ObjUser> objUser = tResp.result.objUser;
				
				List<Users> usersList = new ArrayList<>();
				
				// Updated before the entries are built, so the next page request carries this
				// reply's lastReqTime.
				page_count = tResp.result.pageCount;
				lastRequestTime = tResp.result.lastReqTime;
				
				for (int i = 0; i < objUser.size(); i++) {
					Users users = new Users();
					users.setUserId(objUser.get(i).userId);
					users.setNickname(objUser.get(i).nickname);
					users.setSignature(objUser.get(i).signature);
					users.setAvatar(BasicUtil.getPictureAddress(objUser.get(i).avatar));
					users.setFriendCount(objUser.get(i).friendCount);
					users.setFollower_count(objUser.get(i).followerCount);
					users.setVoice_count(objUser.get(i).voiceCount);
					users.setFollow_state(objUser.get(i).followState);
					users.setLevel(objUser.get(i).level);
					usersList.add(users);
				}
				// Passes the page requested and the total page count, cast from long to int.
				transceiverInterface.successDataFromHttpSocket(usersList, page, (int)page_count);
				
			} catch (IOException e) {
				// A parse error is only printed, and the interface gets no call.
				e.printStackTrace();
			}

		}else if (obj.getMsgType() == -267784160) {
			try {
				RecommendUserResp tResp = 
					IoHandler.getInstance().wire.parseFrom(obj.getMsg(), RecommendUserResp.class);
				
				// Any state other than 200 ends handling with no callback.
				if (tResp.state == 200){
					List<RecommendUserResp.ObjUser> objUser = tResp.result.objUser;
					
					List<Users> usersList = new ArrayList<>();
					
					for (int i = 0; i < objUser.size(); i++) {
						Users users = new Users();
						users.setUserId(objUser.get(i).userId);
						users.setNickname(objUser.get(i).nickname);
						users.setSignature(objUser.get(i).signature);
						users.setAvatar(BasicUtil.getPictureAddress(objUser.get(i).avatar));
						
						// Level 0 entries carry a friend count and the others a follower count.
						// The boxed fields are null-checked, so a missing count leaves that bean
						// field unset.
						if (objUser.get(i).level == 0){
							if (objUser.get(i).friendCount != null){
								users.setFriendCount(objUser.get(i).friendCount);
							}
						}else{
							if (objUser.get(i).followerCount != null){
								users.setFollower_count(objUser.get(i).followerCount);
							}
						}
						
						users.setLevel(objUser.get(i).level);
						users.setVoice_count(objUser.get(i).voiceCount);
						users.setFollow_state(objUser.get(i).followState);
						usersList.add(users);
					}

					// Page and page count are both 0 because this list is not paged.
					transceiverInterface.successDataFromHttpSocket(usersList, 0, 0);
					
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
}
