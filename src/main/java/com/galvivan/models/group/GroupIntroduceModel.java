/*
 * Requests a group's main page over the socket, turns the reply into a Group with its member list,
 * and saves the group fields and member positions to the database on a background thread.
 * getGroupIntroduce stores the group id and interface that the callbacks use. success passes the
 * parsed group on, which is null when the state is not 200 or parsing fails.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.GroupMainpageReq;
import Jjd.messagePush.vo.group.resp.GroupMainpageResp;

import android.content.Context;

import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.db.GroupDao;
import com.galvivan.db.GroupMemberDao;
import com.galvivan.models.group.interfaces.MPGroupIntroduceInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupIntroduceModel implements OnMinaCallBackInterface {

    private long groupId;
    private MPGroupIntroduceInterface groupIntroduceInterface;
    private GroupDao groupDao;
    private GroupMemberDao memberDao;
    private Context context;

    public GroupIntroduceModel(Context context) {
        this.context = context;
        groupDao = GroupDao.getInstance(context);
        memberDao = GroupMemberDao.getInstance(context);
    }

    public void getGroupIntroduce(long userId, long groupId, MPGroupIntroduceInterface groupIntroduceInterface) {
        this.groupId = groupId;
        this.groupIntroduceInterface = groupIntroduceInterface;
        GroupMainpageReq req = new GroupMainpageReq.Builder()
                .groupId(groupId)
                .userId(userId)
                .build();
        SocketManager.getInstance(context).sendRequest(-267980791, req.toByteArray(), this);
    }

    @Override
    public void loading() {
        groupIntroduceInterface.loading();
    }

    @Override
    public void success(MsgCmdVo msg) {
        // The group passed on may be null; see checkMessage.
        groupIntroduceInterface.success(checkMessage(msg));
    }

    @Override
    public void failed(int respCode) {
        groupIntroduceInterface.failed(respCode);
    }

    /**
     * Returns null unless the reply parses and its state is 200; a parse error is only printed.
     */
    private Group checkMessage(MsgCmdVo msgCmdVo) {
        Group group = null;
        try {
            GroupMainpageResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupMainpageResp.class);
            if(resp.state == 200) {
                group = new Group();
                group.setGroupName(resp.result.groupName);
                group.setGroupDesc(resp.result.groupDesc);
                group.setPicturePath(resp.result.groupLogo);
                group.setGroupMembers(resp.result.memberCount);
                group.setVoiceCount(resp.result.voiceCount);
                final List<GroupMember> list = new ArrayList<>();
                for(GroupMainpageResp.ObjMember objMember : resp.result.objMember) {
                    GroupMember groupMember = new GroupMember();
                    groupMember.setUserId(objMember.userId);
                    groupMember.setAvatar(objMember.avatar);
                    list.add(groupMember);
                }
                group.setMemberList(list);
                // Final copies let the thread use values that a later getGroupIntroduce call
                // cannot change.
                final Group group1 = group;
                final long groupId1 = groupId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Names and values are paired by index; the counts are written as strings.
                        String[] files = {"groupName", "groupDesc", "groupImage", "soundCount", "memberCount"};
                        String[] values = {group1.getGroupName(), group1.getGroupDesc(), group1.getPicturePath(), group1.getVoiceCount() + "", group1.getGroupMembers() + ""};
                        groupDao.updateGroup(files, values, groupId1 + "");
                        // Each member's position is its 1-based place in the reply, e.g. the third
                        // member gets "3".
                        for(int i = 0; i < list.size(); i++) {
                            String[] mFiles = {"position"};
                            String[] mValues = {(i + 1) + ""};
                            memberDao.updateDate(mFiles, mValues, groupId1 + "", list.get(i).getUserId() + "");
                        }
                    }
                }).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return group;
    }

}
