/*
 * Loads, page by page, the users who liked an audio or, when no audio is given, the subscribers of
 * an album, and hands the growing list to the PlayAudioLaudInterface listener. Each
 * setPlayAudioLaud call advances page and sends a socket request carrying page, per_page and
 * last_request_time. The success callback routes the reply to one of two parsers. Both parsers
 * update last_request_time and page_count from the reply and append converted Users to the single
 * shared usersList, so the listener receives every user added so far. Socket failures go to
 * requestFail, while parse errors and non-200 states produce no callback.
 */
package com.galvivan.models.audios;

import Jjd.messagePush.vo.album.resp.MoreSubscriberResp;
import Jjd.messagePush.vo.voice.req.LikedUserListReq;
import Jjd.messagePush.vo.voice.resp.LikedUserListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Users;
import com.galvivan.presenters.audio.PlayAudioLaudInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayAudioLaudUserModel {

	private PlayAudioLaudInterface playAudioLaudInterface;

	private Context context;

	/**
	 * Collects users across all pages and both reply kinds; nothing in this class clears it.
	 */
	private List<Users> usersList = new ArrayList<Users>();

	/**
	 * Page number of the last request sent; it starts at 0, so the first call asks for page 1.
	 */
	private int page = 0;

	private static final int STATE_CODE_SUCCESS = 200;

	/**
	 * Holds the lastReqTime from the latest successful reply, which is sent back with the next
	 * page request; it is 0 before any reply.
	 */
	private long last_request_time = 0;

	private int per_page = 30;

	/**
	 * Total page count from the latest reply, narrowed to int when passed to the listener.
	 */
	private long page_count = 0;

	public PlayAudioLaudUserModel(PlayAudioLaudInterface playAudioLaudInterface, Context context) {

		this.playAudioLaudInterface = playAudioLaudInterface;

		this.context = context;
	}

	/**
	 * 播放声音点赞数据
	 */
	public void setPlayAudioLaud(Audio audio, Album album) {

		// Incremented before sending and never rolled back here, so if the first call fails, the
		// next call asks for page 2.
		page++;

		// When audio is non-null, the like list of that voice is requested and album is ignored;
		// otherwise album must be non-null because its id is read for the subscriber request.
		if (audio != null) {

			LikedUserListReq like_use_req = new LikedUserListReq.Builder()
					.userId(AppApplication.consumer.getUserId()).lastReqTime(last_request_time).page(page)
					.pageSize(per_page).voiceId(audio.getVoiceId()).build();

			// getPlayAudioLaudData checks the reply's message type against this same value before
			// parsing.
			SocketManager.getInstance(context).sendRequest(-268046335,
					like_use_req.toByteArray(), new OnMinaCallBackInterface() {

						@Override
						public void loading() {
						}

						@Override
						public void success(MsgCmdVo vo) {
							getPlayAudioLaudData(vo);
						}

						// A failed like-list request is passed to playAudioLaudInterface, as in
						// the album branch.
						@Override
						public void failed(int code) {
							playAudioLaudInterface.requestFail(code);
						}
					});

		} else {
			/*
			 * 描述：发送订阅请求体--对应的订阅、点赞、评论对象 参数二：专辑id
			 */
			SocketManager.getInstance(context).getAcount_Sing_Anonymous(AppApplication.consumer.getUserId(),
					album.getAlbumId(), last_request_time, page, per_page, new OnMinaCallBackInterface() {

						@Override
						public void loading() {
						}

						@Override
						public void success(MsgCmdVo vo) {
							getMore_Subscriber(vo);
						}

						@Override
						public void failed(int statusCode) {
							playAudioLaudInterface.requestFail(statusCode);
						}
					});

		}
	}

	/**
	 * 描述：对应返回的数据进行解析存储对应值------点赞
	 */
	private void getPlayAudioLaudData(MsgCmdVo vo) {
		if (vo != null) {
			// Replies with any other message type are dropped without notifying the listener.
			if (vo.getMsgType() == -268046335) {
				LikedUserListResp like_use_resp;
				try {
					like_use_resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(),
							LikedUserListResp.class);
					// A non-200 state or a missing result leaves every field unchanged except
					// page, which was already advanced, and notifies no one.
					if (like_use_resp.state == STATE_CODE_SUCCESS && like_use_resp.result != null) {

						last_request_time = like_use_resp.result.lastReqTime;
						page_count = like_use_resp.result.pageCount;
						
						List<LikedUserListResp.ObjUser> result = like_use_resp.result.objUser;
						
						if (result != null && !result.isEmpty()) {
							for (int i = 0; i < result.size(); i++) {
								Users users = new Users();
								users.setUserId(result.get(i).userId);
								users.setAvatar(BasicUtil.getPictureAddress(result.get(i).avatar));
								users.setNickname(result.get(i).nickname);
								users.setLevel(result.get(i).level);
								users.setFollower_count(result.get(i).followCount);
								users.setVoice_count(result.get(i).voiceCount);
								users.setFollow_count(result.get(i).followCount);
								users.setSignature(result.get(i).signature);
								
								// A level of 0 takes friendState and any other level takes
								// followState, so each Users gets only one of the two.
								if (result.get(i).level == 0) {
									users.setFriendState(result.get(i).friendState);
								} else {
									users.setFollow_state(result.get(i).followState);
								}
								
								usersList.add(users);
							}
	
							// Passes the whole accumulated list, not just this page: after pages 1
							// and 2 with 30 users each, the listener gets 60 users with page 2. A
							// reply with no users skips this call.
							playAudioLaudInterface.getPlayAudioLaudData(usersList, page, (int) page_count);
						}
					}
				} catch (IOException e) {
					// A parse failure is only logged; requestFail is not called.
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	
	/**
	 * 描述：对应返回的数据进行解析存储对应值------订阅
	 */
	private void getMore_Subscriber(MsgCmdVo vo) {
		if (vo != null) {

			// Subscriber replies are recognised by a different message type from the like reply.
			if (vo.getMsgType() == -267849706) {
				MoreSubscriberResp more_tResp;
				try {
					more_tResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(),
							MoreSubscriberResp.class);
					if (more_tResp.state == STATE_CODE_SUCCESS) {

						last_request_time = more_tResp.result.lastReqTime;
						page_count = more_tResp.result.pageCount;
						List<MoreSubscriberResp.SubscribeUser> result = more_tResp.result.subscribeUser;
						if (result != null && !result.isEmpty()) {
							for (int i = 0; i < result.size(); i++) {
								Users users = new Users();
								users.setUserId(result.get(i).userId);
								users.setAvatar(BasicUtil.getPictureAddress(result.get(i).avatar));
								users.setLevel(result.get(i).level);
								users.setNickname(result.get(i).nickname);
								users.setSignature(result.get(i).signature);
								
								if (result.get(i).level == 0) {
									users.setFriendState(result.get(i).friendState);
								} else {
									users.setFollow_state(result.get(i).followState);
								}
								
								usersList.add(users);
							}
							// usersList is shared with the like parser, so if one instance handles
							// both reply kinds, likers and subscribers end up in one list.
							playAudioLaudInterface.getPlayAudioLaudData(usersList, page, (int) page_count);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
