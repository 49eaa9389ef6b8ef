/*
 * Loads, syncs and edits the members of a hardware device's group, using local DAOs for storage
 * and SocketManager requests for the server. getGroupMembers first posts the cached members, then
 * either asks the server for member details of the ids already known, if the last sync was under
 * 60 seconds ago, or runs initGroup to fetch fresh id lists and prune stale local rows. Member
 * details come in batches of up to 15 ids through checkData, which recurses until every id is
 * fetched. Background threads report back through a shared Handler, whose message code picks which
 * stored callback (list, invite or delete) fires.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwDeleteUserReq;
import Jjd.messagePush.vo.hardware.req.HwGroupInitReq;
import Jjd.messagePush.vo.hardware.req.HwIncClearReq;
import Jjd.messagePush.vo.hardware.req.HwInviteReq;
import Jjd.messagePush.vo.hardware.req.HwMemberListReq;
import Jjd.messagePush.vo.hardware.req.HwMembersIncReq;
import Jjd.messagePush.vo.hardware.resp.HwDeleteUserResp;
import Jjd.messagePush.vo.hardware.resp.HwGroupInitResp;
import Jjd.messagePush.vo.hardware.resp.HwInviteResp;
import Jjd.messagePush.vo.hardware.resp.HwMemberListResp;
import Jjd.messagePush.vo.hardware.resp.HwMembersIncResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.ChatDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.library.log.Logger2;
import com.galvivan.models.callback.FailureCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.SimpleCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 群组成员模型层
 */
public class HwGroupMemberModel implements OnMinaCallBackInterface {

    private Context context;
    /**
     * Ids still waiting for member details; checkData removes each answered batch, and an empty
     * list marks the last batch.
     */
    private List<Long> liveList;
    /**
     * The ids sent in the request in flight; checkData removes exactly these from liveList when
     * the reply arrives.
     */
    private List<Long> reqList;
    private ConfigStore controllerDao;
    private MemberDao memberDao;
    private GroupDao groupDao;
    /**
     * User whose member rows are read by the cached-member runnable and stamped on parsed members
     * in checkData.
     */
    private long ownerId;
    private GroupInfo group;
    /**
     * Collects every parsed batch and is cleared before each new sync in getGroupMembers.
     */
    private List<GroupMember>groupMemberList;
    private ListStatusCallback memberInterface;
    private SimpleCallback friendInterface;
    private FailureCallback delMemberInterface;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this model, so
     * callbacks run there; worker threads post here so the UI-facing callbacks are not called off
     * that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Posted after a successful delete; delMemberInterface must already be set by
                // deleteMember.
                case 103:
                    delMemberInterface.success();
                    break;
                // Posted after a successful invite; friendInterface is set by addFriendIntoGroup
                // before the request is sent.
                case 104:
                    friendInterface.success();
                    break;
                // Messages built with new Message or obtainMessage keep what at 0 and land here;
                // the list payload is stored on the group before the list callback gets it.
                default:
                    group.setMembers((List<GroupMember>)msg.obj);
                    memberInterface.success((List<GroupMember>)msg.obj);
                    break;
            }
        }
    };

    public HwGroupMemberModel(Context context){
        this.context = context;
        // All DAOs and the config store come from getInstance with the given context, so the
        // context must be usable for the model's lifetime.
        memberDao = MemberDao.getInstance(context);
        groupDao = GroupDao.getInstance(context);
        controllerDao = ConfigStore.getInstance(context);
        liveList = new ArrayList<>();
        reqList=new ArrayList<>();
        groupMemberList=new ArrayList<>();
    }

    /**
     * 初始化群列表,从数据库获取群成员信息
     *
     * @param userId
     * @param group
     * @param memberInterface
     */
    public void getGroupMembers(long userId,GroupInfo group, ListStatusCallback memberInterface) {
        // Group, owner and callback are stored before the runnable starts, because the runnable
        // reads group and ownerId and the handler calls memberInterface.
        this.memberInterface = memberInterface;
        this.group=group;
        this.ownerId=userId;
        memberInterface.loading();
        // Posts the locally stored members at once, so the caller sees cached data while any
        // server sync below is still running.
        new Thread(runnable).start();
        //判断是否需要向服务器同步成员
        String lastUpdateTime = controllerDao.getGroupValue("hwgroup_member",group.getDevice().getSerialNum());
        long current_time =(new Date()).getTime()/1000;

        //距上次同步不足60秒,按已有成员ID请求成员信息
        if( Long.parseLong(lastUpdateTime)!=0 && current_time-Long.parseLong(lastUpdateTime) < 60){
            groupMemberList.clear();
            updateGroupMemberList(group.getMemberIds());
        }
        //当前时间大于设定时间,则向服务器请求群成员信息
        else{
            groupMemberList.clear();
            initGroup(group);
        }
    }

    /**
     * 从服务器获取群成员信息
     * @param group
     */
    public void initGroup(GroupInfo group){
        // lastUpdateTime is fixed at 0, so the server is asked for the full id lists rather than
        // changes.
        HwGroupInitReq req =new HwGroupInitReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .serialNum(group.getDevice().getSerialNum())
                .lastUpdateTime(0L)
                .build();
        SocketManager.getInstance(context).sendRequest(-267259866,req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo respMsg) {
                // Replies of any other message type are ignored by this callback.
                if (respMsg.getMsgType()== -267259866){
                    try {
                        final HwGroupInitResp groupInitResp =IoHandler.getInstance().wire.parseFrom(respMsg.getMsg(),HwGroupInitResp.class);
                        if (groupInitResp.state==200){
                            // The new id lists are set on the group before the worker thread
                            // starts, since initIdArray compares against these values.
                            group.setVoiceIds(groupInitResp.voiceIdArray);
                            group.setMemberIds(groupInitResp.memberIdArray);
                            group.setDiscussIds(groupInitResp.discussIdArray);

                            final GroupDao dao=GroupDao.getInstance(context);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pruning runs before the id columns and the group timestamp
                                    // are rewritten, all on a worker thread to keep database
                                    // writes off the callback thread.
                                    initIdArray(group);
                                    // Keys and values are paired by position; memberCount is the
                                    // size of the new member id list.
                                    String[]keys={"memberUserId","groupVoiceId","groupDiscussId","memberCount"};
                                    String[]vals={StringUtils.joinLongs(groupInitResp.memberIdArray),StringUtils.joinLongs(groupInitResp.voiceIdArray),
                                            StringUtils.joinLongs(groupInitResp.discussIdArray),""+groupInitResp.memberIdArray.size()};
                                    dao.updateColumns(keys,vals,group.getDevice().getSerialNum(),AppApplication.userInfo.getUserId());
                                    controllerDao.setGroupValue("hwgroup",groupInitResp.thisUdpTime,group.getDevice().getSerialNum());
                                }
                            }).start();
                            // Detail requests start at once, in parallel with the database thread,
                            // using the server's member id list.
                            updateGroupMemberList(groupInitResp.memberIdArray);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int code) {
                Logger2.debug("Group初始化失败-->"+code);
                memberInterface.failed(code);
            }
        });
    }

    /***
     * 将客户端ID信息跟服务器比对,把不需要的删除
     * @param group
     */
    public void initIdArray(GroupInfo group){
        // For each of voices, members and discussions, the local ids for this device and owner are
        // read and AppConfig.subtractIds is given the server list and the local list; whatever ids
        // it returns are deleted locally.
        VoiceDao voiceDao=VoiceDao.getInstance(context);
        List<Long> localVoices =voiceDao.queryVoiceIds(group.getDevice().getSerialNum(),group.getOwnerId());
        List<Long> deleteVoiceId = AppConfig.subtractIds(group.getVoiceIds(), localVoices);
        if (deleteVoiceId!=null && !deleteVoiceId.isEmpty()){
            for (Long id:deleteVoiceId){
                // Voices are deleted one id at a time, while members below go in a single
                // deleteMembers call.
                voiceDao.deleteVoice(id ,group.getDevice().getSerialNum(),group.getOwnerId());
            }
        }
        MemberDao memberDao=MemberDao.getInstance(context);
        List<Long> localMember=memberDao.queryMemberIds(group.getDevice().getSerialNum(),group.getOwnerId());
        List<Long> deleteMemberId=AppConfig.subtractIds(group.getMemberIds(),localMember);
        if (deleteMemberId!=null && !deleteMemberId.isEmpty()){
            memberDao.deleteMembers(deleteMemberId,group.getDevice().getSerialNum(),group.getOwnerId());
        }
        // Discussion ids are handled like voices, each deleted separately.
        ChatDao chatDao=ChatDao.getInstance(context);
        List<Long> localChatId=chatDao.queryDiscussIds(group.getDevice().getSerialNum(),group.getOwnerId());
        List<Long> deleteChatId=AppConfig.subtractIds(group.getDiscussIds(),localChatId);
        if (deleteChatId!=null && !deleteChatId.isEmpty()){
            for (Long id:deleteChatId){
                chatDao.deleteDiscuss(id,group.getDevice().getSerialNum(),group.getOwnerId());
            }
        }
    }

    /**
     *向服务器请求数据
     * @param memberList
     */
    private void updateGroupMemberList(List<Long> memberList){
        // liveList is rebuilt from the given ids, so it always holds exactly what remains to be
        // fetched; an empty list sends nothing and no list callback follows.
        liveList.clear();
        liveList.addAll(memberList);
        if (!memberList.isEmpty()){
            // The batch is the last 15 ids. Example: 40 ids give batches of 15, 15 and 10, as
            // checkData recalls this method with the 25 and then the 10 left over.
            if(memberList.size()>15) {
                // subList is a view of memberList, so callers pass a fresh copy each time;
                // checkData does this before recursing.
                reqList = memberList.subList(memberList.size() - 15, memberList.size());
            }else
                reqList=memberList;
            HwMemberListReq req =new HwMemberListReq.Builder()
                    .serialNum(group.getDevice().getSerialNum())
                    .memberIdArray(reqList)
                    .userId(AppApplication.userInfo.getUserId())
                    .build();
            // This model is the callback, so the reply goes to success and then checkData, and a
            // transport failure goes to memberInterface.
            SocketManager.getInstance(context).sendRequest(-267259887,req.toByteArray(), this);
        }
    }
    @Override
    public void loading() {
    }

    @Override
    public void success(MsgCmdVo respMsg) {
        // Every reply to a detail request goes through checkData, which filters by message type.
        checkData(respMsg);
    }

    @Override
    public void failed(int code) {
        // Transport failures of any batch are reported to the list callback with the socket
        // layer's code.
        memberInterface.failed(code);
    }

    /**
     * 从服务器成功返回数据后调用
     * @param object
     */
    private void checkData(MsgCmdVo object){
        try {
            // Only member-list replies are handled; other message types are dropped silently.
            if (object.getMsgType()== -267259887){
                HwMemberListResp resp= IoHandler.getInstance().wire.parseFrom(object.getMsg(),HwMemberListResp.class);
                if (resp.state==200){
                    // The sync time is written on every successful batch, which is the value
                    // getGroupMembers compares against its 60 second window.
                    controllerDao.setGroupValue("hwgroup_member",TimeUtil.currentSeconds(),group.getDevice().getSerialNum());
                    if (resp.result!=null){
                        List<HwMemberListResp.ObjMember>objMembers=resp.result.objMember;
                        final List<GroupMember>memberList=new ArrayList<>();
                        // Each server member becomes a GroupMember tied to this group's device and
                        // owner, unselected, with its avatar passed through
                        // AppConfig.formatAvatar.
                        for (HwMemberListResp.ObjMember member:objMembers){
                            GroupMember groupMember=new GroupMember();
                            groupMember.setUserId(member.userId);
                            groupMember.setNickname(member.nickname);
                            groupMember.setCreateTime(member.createTime);
                            groupMember.setAvatar(AppConfig.formatAvatar(member.avatar));
                            groupMember.setLevel(member.level);
                            groupMember.setOwnerId(ownerId);
                            groupMember.setSelected(false);
                            groupMember.setDevice(group.getDevice());
                            groupMember.setCreateTime(member.createTime);
                            memberList.add(groupMember);
                        }
                        groupMemberList.addAll(memberList);
                        // The requested ids, not the returned ones, are removed, so ids the server
                        // did not answer for are still dropped and the loop cannot stall on them.
                        for (long id:reqList){
                            // With a boxed list, remove takes the long as an object and deletes by
                            // value, not by index.
                            liveList.remove(id);
                        }
                        // Batches repeat until liveList is empty. Only then, once the last batch
                        // is saved, is the full list reloaded from the database and posted to the
                        // handler.
                        final boolean lastBatch = liveList.isEmpty();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Saving happens before the final query, so the last batch's rows
                                // are included in the list posted to the handler.
                                if (memberList.size()>0){
                                    memberDao.saveMembers(memberList, AppApplication.userInfo.getUserId(),group.getDevice().getSerialNum());
                                }
                                if (lastBatch){
                                    Message msg=handler.obtainMessage();
                                    // The posted list is the full stored set for this device, not
                                    // just the rows fetched in this sync.
                                    msg.obj=memberDao.queryMembers(group.getDevice().getSerialNum(), AppApplication.userInfo.getUserId());
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();
                        if (!lastBatch){
                            // A copy is passed because updateGroupMemberList clears liveList
                            // before reading its argument, which would otherwise empty the ids it
                            // needs.
                            List<Long> liveMemberIds =new ArrayList<>();
                            liveMemberIds.addAll(liveList);
                            updateGroupMemberList(liveMemberIds);
                        }
                    }
                }else {
                    // A reply with a non-200 state ends the sync with code 301.
                    memberInterface.failed(301);
                }
            }
        } catch (Exception e) {
            // Any parse or processing error ends the sync with code 402.
            memberInterface.failed(402);
            e.printStackTrace();
        }
    }

    /**
     * 移除群成员
     *
     * @param group
     * @param userId
     * @param chooseMembers
     */
    public void deleteMember(final GroupInfo group, final long userId, List<GroupMember> chooseMembers, final FailureCallback delMemberInterface){
        // Ids are collected in the order of chooseMembers and captured by the worker thread for
        // the local delete.
        final List<Long>delIds=new ArrayList<>();
        for (GroupMember member:chooseMembers){
            delIds.add(member.getUserId());
        }
        // Stored in the field so the handler's code 103 branch can reach it after the worker
        // finishes.
        this.delMemberInterface =delMemberInterface;
        HwDeleteUserReq req =new HwDeleteUserReq.Builder()
                .serialNum(group.getDevice().getSerialNum())
                .userId(userId)
                .deleteUserId(delIds)
                .build();
        SocketManager.getInstance(context).sendRequest(-267259871,req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                // Loading is forwarded only for this request, unlike the list sync.
                delMemberInterface.loading();
            }

            @Override
            public void success(MsgCmdVo respMsg) {
                if (respMsg.getMsgType()== -267259871){
                    try {
                        HwDeleteUserResp resp= IoHandler.getInstance().wire.parseFrom(respMsg.getMsg(),HwDeleteUserResp.class);
                        if (resp.state==200){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    memberDao.deleteMembers(delIds, group.getDevice().getSerialNum(),userId);
                                    // The new count is derived from the group's current count.
                                    // Example: 10 members minus 3 deleted gives 7 written to
                                    // memberCount.
                                    long number = group.getMemberCount() - delIds.size();
                                    String vals[] = {"" + number};
                                    String keys[] = {"memberCount"};
                                    groupDao.updateColumns(keys, vals, group.getDevice().getSerialNum(), AppApplication.userInfo.getUserId());
                                    // Success is reported only after the local rows and count are
                                    // updated.
                                    handler.sendEmptyMessage(103);
                                }
                            }).start();
                        }else if (resp.state==201){
                            delMemberInterface.failed("被删除人不在该群中");
                        }else if (resp.state==202){
                            delMemberInterface.failed("主控不能退群");
                        }else if (resp.state==203){
                            delMemberInterface.failed("你不是群主，不能踢出他人");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        delMemberInterface.failed("proto解析错误");
                    }
                }
            }

            @Override
            public void failed(int code) {
                // Only codes 501, 503 and 504 are turned into messages; other codes give no
                // callback, and a null context suppresses the message too.
                switch (code){
                    case 501:
                        if(context != null) {
                            delMemberInterface.failed(context.getString(R.string.connectFail));
                        }
                        break;
                    case 503:
                        if(context != null) {
                            delMemberInterface.failed(context.getString(R.string.overTime));
                        }
                        break;
                    case 504:
                        if(context != null) {
                            delMemberInterface.failed(context.getString(R.string.noNetwork));
                        }
                        break;
                }
            }
        });
    }

    /**
     * 添加好友进入群
     *
     * @param userId
     * @param chooseMembers
     */
    public void addFriendIntoGroup(long userId, GroupInfo group,final List<GroupMember> chooseMembers, final SimpleCallback friendInterface){
        List<Long>inviteIds=new ArrayList<>();
        // Each chosen member gets the group's device so the rows saved after success belong to
        // this device.
        for (GroupMember member:chooseMembers){
            inviteIds.add(member.getUserId());
            member.setDevice(group.getDevice());
        }
        // Stored in the field so the handler's code 104 branch can call it after the worker
        // finishes.
        this.friendInterface =friendInterface;
        HwInviteReq req =new HwInviteReq.Builder()
                .serialNum(group.getDevice().getSerialNum())
                .userId(userId)
                .inviteUserId(inviteIds)
                .build();
        SocketManager.getInstance(context).sendRequest(-267259885,req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                friendInterface.loading();
            }

            @Override
            public void success(MsgCmdVo respMsg) {
                if (respMsg.getMsgType()== -267259885){
                    try {
                        HwInviteResp resp= IoHandler.getInstance().wire.parseFrom(respMsg.getMsg(),HwInviteResp.class);
                        if (resp.state==200){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The chosen members are saved locally as sent, without data
                                    // from the reply.
                                    memberDao.saveMembers(chooseMembers, AppApplication.userInfo.getUserId(),group.getDevice().getSerialNum());
                                    // Example: a group of 5 inviting 2 members writes 7 to
                                    // memberCount.
                                    long number = group.getMemberCount() + chooseMembers.size();
                                    String vals[] = {"" + number};
                                    String keys[] = {"memberCount"};
                                    groupDao.updateColumns(keys, vals, group.getDevice().getSerialNum(), AppApplication.userInfo.getUserId());
                                    handler.sendEmptyMessage(104);
                                }
                            }).start();
                        }else if (resp.state==201){
                            friendInterface.failed("被邀请人已在群中");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // As in deleteMember, a parse error is reported to the caller.
                        friendInterface.failed("proto解析错误");
                    }
                }
            }

            @Override
            public void failed(int code) {
                // As with deletion, only 501, 503 and 504 produce a message; here the context is
                // used without a null check.
                switch (code){
                    case 501:
                        friendInterface.failed(context.getString(R.string.connectFail));
                        break;
                    case 503:
                        friendInterface.failed(context.getString(R.string.overTime));

                        break;
                    case 504:
                        friendInterface.failed(context.getString(R.string.noNetwork));
                        break;
                }
            }
        });
    }

    /**
     * 向服务器增量更新群成员信息
     * @param userId
     */

    public void groupMembersUptate(final long userId, final ListStatusCallback memberInterface){
        // The stored value is the server's previous request time; parseLong throws if it is not a
        // number.
        long time= Long.parseLong(controllerDao.getValue("hwgroupmember_update"));
        HwMembersIncReq req =new HwMembersIncReq.Builder()
                .lastUpdateTime(time)
                .userId(userId)
                .build();
        SocketManager.getInstance(context).sendRequest(-267259776,req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo respMsg) {
                if (respMsg.getMsgType()== -267259776){
                    try {
                        HwMembersIncResp resp= IoHandler.getInstance().wire.parseFrom(respMsg.getMsg(),HwMembersIncResp.class);
                        if (resp.state==200){
                            // The reply holds one entry per device, each with its serial number
                            // and changed members.
                            List<HwMembersIncResp.ObjHw>objHws=resp.result.objHw;
                            for (int i=0;i<objHws.size();i++){
                                // The timestamp is written inside the loop, so an empty device
                                // list leaves the stored time unchanged.
                                controllerDao.setValue("hwgroupmember_update",resp.result.thisReqTime);
                                List<HwMembersIncResp.ObjMember> objMembers = objHws.get(i).objMember;
                                String serialNum = objHws.get(i).serialNum;
                                List<GroupMember> groupMembers = new ArrayList<>();
                                if (objMembers.size() > 0) {
                                    for (HwMembersIncResp.ObjMember member : objMembers) {
                                        GroupMember groupMember = new GroupMember();
                                        groupMember.setUserId(member.userId);
                                        groupMember.setNickname(member.nickname);
                                        groupMember.setAvatar(member.avatar);
                                        groupMember.setLevel(member.level);
                                        groupMember.setOwnerId(userId);
                                        // The serial number is set through getDevice, so a
                                        // GroupMember must come with a device object already
                                        // present.
                                        groupMember.getDevice().setSerialNum(serialNum);
                                        groupMembers.add(groupMember);
                                    }
                                }
                                if (groupMembers.size() > 0) {
                                    // Each device's members are saved under that device's serial
                                    // number and the given user.
                                    memberDao.saveMembers(groupMembers, userId, serialNum);
                                }
                            }
                        }
                        // Runs for every reply of the right type, whatever its state, followed by
                        // the success callback with no list.
                        HrrdwareIncClear(2,userId);
                        if (memberInterface != null)
                            memberInterface.success(null);
                    } catch (Exception e) {
                        // Any error, including a missing result, is reported as code 0, and a null
                        // callback is allowed throughout.
                        if (memberInterface != null)
                            memberInterface.failed(0);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int code) {
                // Transport failures also map to code 0 rather than the socket layer's code.
                if (memberInterface != null)
                    memberInterface.failed(0);
            }
        });
    }

    //只构建增量清除请求,不发送
    private void HrrdwareIncClear(int clearType, long userId){
        // The built request is discarded.
        new HwIncClearReq.Builder()
                .clearType(clearType)
                .userId(userId)
                .build();
    }

    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // A new Message keeps what at 0, so the handler's default branch delivers this list to
            // memberInterface.
            Message msg = new Message();
            // Reads group and ownerId from the fields, so getGroupMembers must set both before
            // starting this runnable.
            msg.obj = memberDao.queryMembers(group.getDevice().getSerialNum(), ownerId);
            handler.sendMessage(msg);
        }
    };
}
