/*
 * Sends friend requests to the server and mirrors confirmed friendships in a local store through
 * FriendDao. In the reply callback of addFriend, the type argument decides whether the listed
 * users are cached (type 0) or the friend is removed locally (type 3) before the FriendCallback is
 * told the outcome. isFriend, cacheFriend and deleteFriend read and write the same store directly,
 * so local answers change only after a reply has been handled or when these are called.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.user.req.FriendReq;
import Jjd.messagePush.vo.user.resp.FriendResp;

import android.content.Context;

import com.galvivan.entity.FriendRecord;
import com.galvivan.entity.UserInfo;
import com.galvivan.dao.FriendDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendManager {

	private FriendDao friendDao;
	private Context context;

	/**
	 * Exactly one of the two methods is called per reply or transport failure; a reply of another
	 * message type calls neither.
	 */
	public interface FriendCallback{
		public void onSuccess();
		public void onFailed(String msg);
	}

	public FriendManager(Context context){
		this.context = context;
		friendDao = new FriendDao(context);
	}
	
	/**
	 * otherUsers, when not empty, replaces friend as the set cached on success, although friend is
	 * still the request's target.
	 */
	public void addFriend(final long userId, final UserInfo friend, final long type, String msg, final List<UserInfo> otherUsers, final FriendCallback callback){
		// A null message is replaced by a fixed default text.
		if (msg == null){ msg="交个朋友吧~";}
		// Left null when otherUsers is null or empty, so the request then carries no id list.
		List<Long> otherUserIds = null;
		if(otherUsers!=null&&otherUsers.size()>0){
			otherUserIds = new ArrayList<>();
			for (int i=0;i<otherUsers.size();i++){
				otherUserIds.add(otherUsers.get(i).getUserId());
			}
		}
		FriendReq req = new FriendReq.Builder().userId(userId).otherUserId(friend.getUserId()).type(type).msg(msg).otherUserIds(otherUserIds).build();
		SocketManager.getInstance(context).sendRequest(-268111808, req.toByteArray(), new OnMinaCallBackInterface() {
			
			@Override
			public void loading() {}
			
			@Override
			public void success(MsgCmdVo msgCmdVo) {
				try{
					if(msgCmdVo.getMsgType() == -268111808) {
						FriendResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), FriendResp.class);
						if (resp.state == 200) {
							if (type ==0 ) {
								if (otherUsers!= null && otherUsers.size()>0) {
									for (int i=0;i<otherUsers.size();i++){
										cacheFriend(userId, otherUsers.get(i));
									}
								} else {
									cacheFriend(userId, friend);
								}

							}else if (type==3){
								deleteFriend(userId, friend.getUserId());
							}
							// Types other than 0 and 3 touch no local data but still report
							// success.
							callback.onSuccess();
						}else {
							if (type ==0  ) {
								// This one server message text is treated as the request already
								// existing, so the users are cached even though the callback then
								// gets onFailed with that text.
								if (resp.msg.equals("您已经发送过此请求")) {
									if (otherUsers!= null && otherUsers.size()>0) {
										for (int i=0;i<otherUsers.size();i++){
											cacheFriend(userId, otherUsers.get(i));
										}
									} else {
										cacheFriend(userId, friend);
									}

								}
							}
							callback.onFailed(resp.msg);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					// Any exception while decoding or caching reports the same fixed failure text
					// as a transport failure.
					callback.onFailed("操作失败");
				}
			}
			
			@Override
			public void failed(int position) {
				callback.onFailed("操作失败");
			}
		});
	}

	public boolean isFriend(long userId, long friendId){
		return friendDao.isFriend(userId, friendId);
	}

	/**
	 * Stores the user as a friend of userId with friend type 1 and the avatar expanded to a full
	 * URL.
	 */
	public void cacheFriend(long userId, UserInfo userInfo){
		FriendRecord record = new FriendRecord();
		record.setFriendId(userInfo.getUserId());
		record.setAccount(userInfo.getAccount());
		record.setAvatar(AppConfig.toFullUrl(userInfo.getAvatar()));
		record.setNickname(userInfo.getNickname());
		record.setSignature(userInfo.getSignature());
		record.setRemark(userInfo.getRemark());
		record.setFriendType(1);
		record.setSex(userInfo.getSex());
		record.setOwnerId(userId);
		// Stored in whole seconds: 5,999 milliseconds become 5.
		record.setAddTime(new Date().getTime()/1000);
		friendDao.insert(record);
	}

	public void deleteFriend(long userId, long friendId) {
		friendDao.deleteFriend(userId, friendId);
	}
}
