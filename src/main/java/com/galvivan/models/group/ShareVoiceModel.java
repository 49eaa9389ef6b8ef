/*
 * Shares a voice item to a group. It stamps the item with the current user's share details and
 * sends the share request. On state 200 it stores the stamped item in LikeStore on a worker
 * thread. Progress, the state code and failures go to the LongResultCallback.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.ShareVoiceReq;
import Jjd.messagePush.vo.group.resp.ShareVoiceResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.db.LikeStore;
import com.galvivan.models.callback.LongResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareVoiceModel {
	private Context context;
	private LikeStore shareDao;

	public ShareVoiceModel(Context context1) {
		context = context1;
		shareDao = LikeStore.getInstance(context);
	}

	public void shareVoice(long groupId, long shareUserId, final AudioItem voice,
			String comment,final LongResultCallback callback) {
		// The item is changed before the request is sent, so the caller's object carries the share
		// fields even if sharing fails.
		voice.setGroupId(groupId);
		voice.setShareComment(comment);
		voice.setShareUserId(shareUserId);
		voice.setShareTime(TimeUtil.getCurrentTime());
		voice.setShareUserName(AppApplication.currentUser.getNickname());
		voice.setShareUserAvatar(AppApplication.currentUser.getAvatar());
		voice.setShareVoiceType(voice.getVoiceType());
		voice.setShareVoiceSource(voice.getVoiceSource());
		ShareVoiceReq request = new ShareVoiceReq.Builder()
				.groupId(groupId).userId(shareUserId).voiceId(voice.getVoiceId())
				.shareComment(comment).voiceType(voice.getVoiceType()).build();
		SocketManager.getInstance(context).sendRequest(-267980784, request.toByteArray(),
				new OnMinaCallBackInterface() {
					@Override
					public void loading() {
						callback.loading();
					}
					@Override
					public void success(MsgCmdVo data) {
						ShareVoiceResp shareResponse;
						try {
							shareResponse = IoHandler
									.getInstance().wire.parseFrom(data.getMsg(), ShareVoiceResp.class);
							// The callback gets every state code, 200 or not. An IOException while
							// parsing reaches neither success nor failed.
							callback.success(shareResponse.state);
							if (shareResponse.state == 200) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										List<AudioItem> voices = new ArrayList<>();
										voices.add(voice);
										shareDao.saveVoices(voices, AppApplication.currentUser.getUserId());
									}
								}).start();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void failed(int code) {
						callback.failed(code);
					}
				});
	}

}
