/*
 * Fetches a group's main page over the socket, builds a GroupInfo with name, description, logo,
 * counts and members, hands it to an ItemResultCallback, and writes the same values to the local
 * group and member tables on a worker thread. loadMainpage keeps groupId and listener in fields
 * that the socket callbacks read, so a second call before the reply changes which group the reply
 * is stored under.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.GroupMainpageReq;
import Jjd.messagePush.vo.group.resp.GroupMainpageResp;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.dao.GroupMemberDao;
import com.galvivan.models.callback.ItemResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupMainpageLoader implements OnMinaCallBackInterface{
	private Context context;
	private GroupInfoDao groupStore;
	private GroupMemberDao memberStore;
	private long groupId;
	private ItemResultCallback listener;
	
	public GroupMainpageLoader(Context context){
		this.context = context;
		groupStore = GroupInfoDao.getInstance(context);
		memberStore = GroupMemberDao.getInstance(context);
	}
	
	public void loadMainpage(long userId,long groupId,ItemResultCallback listener){
		this.groupId = groupId;
		this.listener = listener;
		GroupMainpageReq req = new GroupMainpageReq.Builder().groupId(groupId).userId(userId).build();
		// This object is the callback, so loading, success and failed are forwarded to the
		// listener.
		SocketManager.getInstance(context).sendRequest(-267980791, req.toByteArray(), this);
	}

	@Override
	public void loading() {
		listener.loading();
	}

	@Override
	public void success(MsgCmdVo vo) {
		// parseMainpage returns null after it has itself reported a state other than 200 to
		// failed, or a parse error to success with null.
		GroupInfo group = parseMainpage(vo);
		if(group != null){
			listener.success(group);
		}
	}

	@Override
	public void failed(int rCode) {
		listener.failed(rCode);
	}
	
	private GroupInfo parseMainpage(MsgCmdVo vo){
		try {
			GroupMainpageResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), GroupMainpageResp.class);
			if(resp.state == 200){
				final GroupInfo group = new GroupInfo();
				group.setGroupName(resp.result.groupName);
				group.setGroupDesc(resp.result.groupDesc);
				group.setGroupImage(resp.result.groupLogo);
				group.setMemberCount(resp.result.memberCount);
				group.setVoiceCount(resp.result.voiceCount);
				final List<GroupMember> members = new ArrayList<GroupMember>();
				// Copied into a final local so the Runnable below can read it.
				final long targetGroupId = groupId;
				GroupMember member = null;
				// Each member keeps only userId and avatar.
				for(GroupMainpageResp.ObjMember mem : resp.result.objMember){
					member = new GroupMember();
					member.setUserId(mem.userId);
					member.setAvatar(mem.avatar);
					members.add(member);
				}
				group.setMembers(members);
				new Thread(new Runnable() {
								
					@Override
					public void run() {
						String [] keys = {"groupName","groupDesc","groupImage","soundCount","memberCount"};
						String [] values = {group.getGroupName(),group.getGroupDesc(),group.getGroupImage(),group.getVoiceCount()+"",group.getMemberCount()+""};
						// Keyed by the groupId in effect when this response was parsed.
						groupStore.update(keys, values, targetGroupId+"");
						// position is the 1-based index in server order, so the first member gets
						// "1".
						for(int i = 0;i < members.size();i ++){
							String [] positionKeys = {"position"};
							String [] positionValues = {(i+1)+""};
							memberStore.update(positionKeys, positionValues, targetGroupId+"", members.get(i).getUserId()+"");
						}
					}
				}).start();
				return group;
			}
			// A state other than 200 is passed to failed as an int, and null is returned.
			listener.failed(resp.state.intValue());
		} catch (IOException e) {
			e.printStackTrace();
			// A parse error is reported as success with null.
			listener.success(null);
		}
		return null;
	}

}
