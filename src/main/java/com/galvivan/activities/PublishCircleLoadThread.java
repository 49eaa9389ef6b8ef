package com.galvivan.activities;

import Jjd.messagePush.vo.mainpage.req.GroupListInitReq;
import Jjd.messagePush.vo.mainpage.req.GroupListReq;
import Jjd.messagePush.vo.mainpage.resp.GroupListIncResp;
import Jjd.messagePush.vo.mainpage.resp.GroupListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.GroupInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the circles the user belongs to into circles: first their ids, then their details, and
 * tells the handler (ForwardPublishHandler.CIRCLES_LOADED or FAILED).
 */
class PublishCircleLoadThread extends Thread {
    private static final int MAINPAGE_GROUP_INC = -268177400;
    private static final int MAINPAGE_GROUP_INIT = -268177403;
    private final PlayAudio_AudioForwardPublishActivity activity;

    PublishCircleLoadThread(PlayAudio_AudioForwardPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final long userId = AppApplication.currentUser.getUserId();
        GroupListReq req = new GroupListReq.Builder().userId(userId).lastUpdTime(0L).build();
        SocketManager.getInstance(activity).sendRequest(MAINPAGE_GROUP_INC, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() != MAINPAGE_GROUP_INC) {
                    return;
                }
                try {
                    GroupListIncResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupListIncResp.class);
                    if (resp.state != null && resp.state == 200L && resp.result != null) {
                        loadDetails(userId, resp.result.groupIdArray);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fail();
            }

            @Override
            public void failed(int code) {
                fail();
            }
        });
    }

    private void loadDetails(long userId, List<Long> ids) {
        if (ids.isEmpty()) {
            activity.circles = new ArrayList();
            activity.handler.sendEmptyMessage(ForwardPublishHandler.CIRCLES_LOADED);
            return;
        }
        GroupListInitReq req = new GroupListInitReq.Builder().userId(userId).groupIdArray(ids).build();
        SocketManager.getInstance(activity).sendRequest(MAINPAGE_GROUP_INIT, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() != MAINPAGE_GROUP_INIT) {
                    return;
                }
                try {
                    GroupListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupListResp.class);
                    if (resp.state != null && resp.state == 200L && resp.result != null) {
                        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
                        for (GroupListResp.ObjGroup item : resp.result.ObjGroup) {
                            GroupInfo group = new GroupInfo();
                            group.setGroupId(item.groupId);
                            group.setGroupName(item.groupName);
                            group.setGroupDesc(item.groupDesc);
                            group.setGroupLogo(BasicUtil.getPictureAddress(item.groupLogo));
                            group.setMasterId(item.groupMasterId);
                            group.setMasterName(item.groupMasterName);
                            group.setMemberCount(item.memberCount);
                            group.setVoiceCount(item.voiceCount);
                            groups.add(group);
                        }
                        activity.circles = groups;
                        activity.handler.sendEmptyMessage(ForwardPublishHandler.CIRCLES_LOADED);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fail();
            }

            @Override
            public void failed(int code) {
                fail();
            }
        });
    }

    private void fail() {
        activity.handler.obtainMessage(ForwardPublishHandler.FAILED, "圈子加载失败").sendToTarget();
    }
}
