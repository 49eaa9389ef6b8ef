/*
 * Loads the detail of a hardware device's group over the socket, turns it into a GroupInfo with
 * device, member and chat data, and caches the device in AppApplication.deviceInfoMap. It also
 * sends requests to remove a user from a device group or to sign the device off, and on success
 * deletes the local group, voice and chat rows and the cached device entry. Each public method
 * builds a wire request, sends it through SocketManager with a numeric message type, and answers
 * the caller from an OnMinaCallBackInterface. AppApplication.currentUser must be set before any
 * call, because each request or local delete reads its user id.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.group.resp.GroupMainpageResp;
import Jjd.messagePush.vo.hardware.req.HwDeleteUserReq;
import Jjd.messagePush.vo.hardware.req.HwDetailReq;
import Jjd.messagePush.vo.hardware.req.SignOffReq;
import Jjd.messagePush.vo.hardware.resp.HwDeleteUserResp;
import Jjd.messagePush.vo.hardware.resp.HwDetailResp;
import Jjd.messagePush.vo.hardware.resp.SignOffResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.ChatDao;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.models.callback.ItemResultCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one context and the GroupDao and MemberDao singletons for the model's whole life, so each
 * request reuses them.
 */
public class HwGroupIntroduceModel {
    private Context context;
    private ItemResultCallback groupIntroduceInterface;
    /**
     * Replaced by every getGroupIntroduce call with the group passed in.
     */
    private GroupInfo group;
    private GroupDao groupDao;
    private MemberDao memberDao;

    /**
     * The DAO singletons are bound to this context, which later also supplies error strings.
     */
    public HwGroupIntroduceModel(Context context) {
        this.context = context;
        groupDao = GroupDao.getInstance(this.context);
        memberDao = MemberDao.getInstance(this.context);
    }

    /**
     * The request carries the current user's id, while the userId argument only goes into the
     * built GroupInfo and the chat count query. The group must have device info, since its serial
     * number keys both the request and the local queries.
     */
    public void getGroupIntroduce(final long userId, final GroupInfo group, final ItemResultCallback callback) {
        this.groupIntroduceInterface = callback;
        this.group = group;
        HwDetailReq.Builder builder = new HwDetailReq.Builder();
        builder.serialNum(group.getDeviceInfo().getSerialNum());
        builder.userId(AppApplication.currentUser.getUserId());

        SocketManager.getInstance(context).sendRequest(-267259817, builder.build().toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // A reply of any other type is dropped without calling the callback, so the caller
                // then gets no answer.
                if (msgCmdVo.getMsgType() == -267259817) {
                    try {
                        HwDetailResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwDetailResp.class);
                        // Only state 200 builds a result; any other state reaches the caller as
                        // its int value through failed.
                        if (resp.state == 200) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            // The serial number comes from the passed-in group, not from the
                            // reply.
                            deviceInfo.setSerialNum(group.getDeviceInfo().getSerialNum());
                            deviceInfo.setNickname(resp.result.nickname);
                            deviceInfo.setAvatar(AppConfig.getImageUrl(resp.result.avatar));
                            deviceInfo.setDesc(resp.result.desc);
                            deviceInfo.setState(resp.result.state);
                            deviceInfo.setUserId(AppApplication.currentUser.getUserId());
                            deviceInfo.setMasterNickname(resp.result.masterNickname);
                            deviceInfo.setMasterId(resp.result.masterId);
                            deviceInfo.setMemberCount(resp.result.memberCount);
                            // Permissions are copied from HomePageActivity's static fields as they
                            // stand when the reply arrives.
                            deviceInfo.setMonitorPermis(HomePageActivity.monitorPermis);
                            deviceInfo.setPlayPermis(HomePageActivity.playPermis);
                            deviceInfo.setTalkPermis(HomePageActivity.talkPermis);

                            // The cache key is the serial number from the reply, so a later lookup
                            // by that serial gets this DeviceInfo.
                            AppApplication.deviceInfoMap.put(resp.result.serialNum, deviceInfo);

                            GroupInfo groupInfo = new GroupInfo();
                            groupInfo.setGroupName(resp.result.nickname);
                            groupInfo.setGroupDesc(resp.result.desc);
                            groupInfo.setGroupImage(AppConfig.getImageUrl(resp.result.avatar));
                            // The voice count is carried over from the passed-in group rather than
                            // read from the reply.
                            groupInfo.setVoiceCount(group.getVoiceCount());//录音个数
                            groupInfo.setUserId(userId);
                            groupInfo.setMasterId(resp.result.masterId); //创建者id
                            groupInfo.setDevice(true); //是否设备
                            groupInfo.setMemberCount(resp.result.memberCount);//成员个数
                            groupInfo.setDeviceInfo(deviceInfo);
                            // A freshly loaded introduce page starts with no unread messages.
                            groupInfo.setUnreadCount(0L);

                            List<GroupMember> list = new ArrayList<>();
                            List<Long> memberIds = new ArrayList<>();
                            // Members are visited in reply order, so memberIds keeps the server's
                            // order; a reply with no members gives an empty id list.
                            for (HwDetailResp.Result.ObjMember objMember : resp.result.objMember
                                    ) {
                                GroupMember member = new GroupMember();
                                member.setDeviceInfo(deviceInfo);
                                member.setAvatar(AppConfig.getImageUrl(objMember.avatar));
                                member.setUserId(objMember.userId);
                                list.add(member);
                                memberIds.add(objMember.userId);
                            }
                            // The member screens ask for these members by their ids.
                            groupInfo.setMemberIds(memberIds);
                            // The members set on the group are read from the local table for the
                            // current user, not taken from the list built above.
                            groupInfo.setMembers(MemberDao.getInstance(context).getRecentMembers(group.getDeviceInfo().getSerialNum(), AppApplication.currentUser.getUserId()));
                            // The chat count is queried with the userId argument, which may differ
                            // from the current user used on the line above.
                            groupInfo.setChatCount(memberDao.getChatCount(group.getDeviceInfo().getSerialNum(), userId));

                            callback.success(groupInfo);
                        }else {
                            callback.failed(resp.state.intValue());
                        }
                    } catch (IOException e) {
                        // A reply that cannot be parsed is reported as code 501, the same code a
                        // transport failure uses for a failed connection.
                        e.printStackTrace();
                        callback.failed(501);
                    }
                }
            }

            @Override
            public void failed(int i) {
                // Transport failure codes reach the caller unchanged, unlike the two delete
                // methods, which turn them into strings.
                callback.failed(i);
            }

            @Override
            public void loading() {
            }
        });
    }

    /**
     * Returns null when the reply cannot be parsed or its state is not 200. The database writes
     * run on a new thread, so the returned group may be used before its rows are updated.
     */
    private GroupInfo checkMessage(MsgCmdVo vo) {
        GroupInfo group = null;
        try {
            GroupMainpageResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), GroupMainpageResp.class);
            if (resp.state == 200) {
                group = new GroupInfo();
                group.setGroupName(resp.result.groupName);
                group.setGroupDesc(resp.result.groupDesc);
                group.setGroupImage(resp.result.groupLogo);
                group.setMemberCount(resp.result.memberCount);
                group.setVoiceCount(resp.result.voiceCount);
                // The anonymous Runnable can only capture effectively final locals, and group is
                // reassigned above, so a final copy is needed.
                final GroupInfo finalGroup = group;
                final List<GroupMember> list = new ArrayList<GroupMember>();
                for (GroupMainpageResp.ObjMember obj : resp.result.objMember
                        ) {
                    GroupMember member = new GroupMember();
                    member.setUserId(obj.userId);
                    member.setAvatar(obj.avatar);
                    list.add(member);
                }
                group.setMembers(list);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The group's voice count is stored in the soundCount column; numbers are
                        // turned into strings by concatenation with an empty string.
                        String[] cloumns = {"groupName", "groupDesc", "groupImage", "soundCount", "memberCount"};
                        String[] values = {finalGroup.getGroupName(), finalGroup.getGroupDesc(),
                                finalGroup.getGroupImage(), finalGroup.getVoiceCount() + "", finalGroup.getMemberCount() + ""};
                        groupDao.update(cloumns, values, finalGroup.getDeviceInfo().getSerialNum(), AppApplication.currentUser.getUserId());

                        String[] cloumns1 = {"position"};
                        // Positions are 1-based in reply order: the first member gets "1" and the
                        // third gets "3", each row matched by serial number and member id.
                        for (int i = 0; i < list.size(); i++) {
                            String[] values1 = {(i + 1) + ""};
                            memberDao.update(cloumns1, values1, finalGroup.getDeviceInfo().getSerialNum(), list.get(i).getUserId());
                        }
                    }
                }).start();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Removes one user from a device group; the id goes into a one-element list because the
     * request takes a list. Local rows are deleted under the current user's id, not under userId.
     */
    public void deleteUser(final String serialNum, long userId, long deleteUserId, final SimpleLoadCallback callback) {
        List<Long> list = new ArrayList<>();
        list.add(deleteUserId);
        HwDeleteUserReq.Builder builder = new HwDeleteUserReq.Builder();
        builder.serialNum(serialNum).userId(userId).deleteUserId(list);

        SocketManager.getInstance(context).sendRequest(-267259871, builder.build().toByteArray(), new OnMinaCallBackInterface() {

            @Override
            public void loading() {
                // Forwards the socket's loading signal so the caller can show progress.
                callback.loading();
            }

            // Only a 200 state removes the group, voice and chat rows of the current user and the
            // cached device entry, in that order, before the caller is told.
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // No message type is checked here, so every reply is parsed as an
                // HwDeleteUserResp.
                try {
                    HwDeleteUserResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwDeleteUserResp.class);
                    if (resp.state == 200) {
                        /**
                         * 退出群进行删除个剧本地数据库
                         */
                        GroupDao.getInstance(context).delete(serialNum, AppApplication.currentUser.getUserId());
                        VoiceDao.getInstance(context).delete(serialNum, AppApplication.currentUser.getUserId());
                        ChatDao.getInstance(context).delete(serialNum, AppApplication.currentUser.getUserId());
                        AppApplication.deviceInfoMap.remove(serialNum);
                        callback.success();
                    } else {
                        // A non-200 state gives the caller a fixed message rather than text from
                        // the reply.
                        callback.failed("退出失败，请稍后再试");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.failed(context.getString(R.string.connectFail));
                }
            }

            @Override
            public void failed(int i) {
                // Codes 504, 501 and 503 map to the noNetwork, connectFail and overTime strings;
                // for example 503 yields overTime. Any other code, or a null context, calls
                // nothing, so the caller hears nothing.
                switch (i) {
                    case 504:
                        if (context != null) {
                            callback.failed(context.getString(R.string.noNetwork));
                        }
                        break;
                    case 501:
                        if (context != null) {
                            callback.failed(context.getString(R.string.connectFail));
                        }
                        break;
                    case 503:
                        if (context != null) {
                            callback.failed(context.getString(R.string.overTime));
                        }
                        break;
                }
            }

        });
    }

    /**
     * Signs the device off by serial number alone; no user id is sent, yet local rows are deleted
     * for the current user.
     */
    public void deleteHwGroup(final String serialNum, final SimpleLoadCallback callback) {
        SignOffReq.Builder builder = new SignOffReq.Builder();
        builder.serialNum(serialNum);
        SocketManager.getInstance(context).sendRequest(-267259896, builder.build().toByteArray(), new OnMinaCallBackInterface() {

            @Override
            public void loading() {
                callback.loading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies of any other message type are ignored without answering the caller.
                if (msgCmdVo.getMsgType() == -267259896) {
                    try {
                        SignOffResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), SignOffResp.class);
                        if (resp.state == 200) {
                            /**
                             * 退出群进行删除个剧本地数据库
                             */
                            GroupDao.getInstance(context).delete(serialNum, AppApplication.currentUser.getUserId());
                            VoiceDao.getInstance(context).delete(serialNum, AppApplication.currentUser.getUserId());
                            ChatDao.getInstance(context).delete(serialNum, AppApplication.currentUser.getUserId());
                            AppApplication.deviceInfoMap.remove(serialNum);
                            callback.success();

                        } else {
                            // Here the server's own message is passed on when the state is not
                            // 200.
                            callback.failed(resp.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.failed(context.getString(R.string.connectFail));
                    }
                }
            }

            @Override
            public void failed(int i) {
                // Same mapping as in deleteUser: only 504, 501 and 503 reach the caller, each only
                // when context is non-null.
                switch (i) {
                    case 504:
                        if (context != null) {
                            callback.failed(context.getString(R.string.noNetwork));
                        }
                        break;
                    case 501:
                        if (context != null) {
                            callback.failed(context.getString(R.string.connectFail));
                        }
                        break;
                    case 503:
                        if (context != null) {
                            callback.failed(context.getString(R.string.overTime));
                        }
                        break;
                }
            }

        });
    }
}
