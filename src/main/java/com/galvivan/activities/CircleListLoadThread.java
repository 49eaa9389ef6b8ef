/*
 * Fetches the user's circles with two chained socket requests. load asks for the circle ids, and
 * its success passes them to loadDetails, which asks for those circles' details and maps each one
 * to a GroupInfo. Results reach subclasses only through onLoaded or onFailed, which are called
 * from inside the socket callbacks. run uses the current user, while load can be called with any
 * user id.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.mainpage.req.GroupListInitReq;
import Jjd.messagePush.vo.mainpage.req.GroupListReq;
import Jjd.messagePush.vo.mainpage.resp.GroupListIncResp;
import Jjd.messagePush.vo.mainpage.resp.GroupListResp;

import android.content.Context;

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
 * Loads the circles the logged-in user belongs to: first their ids, then their details. The
 * circles (an empty list when there are none) go to onLoaded, any failure to onFailed.
 */
public abstract class CircleListLoadThread extends Thread {
    private static final int MAINPAGE_GROUP_INC = -268177400;
    private static final int MAINPAGE_GROUP_INIT = -268177403;
    private final Context context;

    protected CircleListLoadThread(Context context) {
        this.context = context;
    }

    protected abstract void onLoaded(ArrayList<GroupInfo> groups);

    protected abstract void onFailed();

    @Override
    public void run() {
        // AppApplication.currentUser must be set before start, since its user id is read here.
        load(AppApplication.currentUser.getUserId());
    }

    protected void load(final long userId) {
        GroupListReq req = new GroupListReq.Builder().userId(userId).lastUpdTime(0L).build();
        SocketManager.getInstance(context).sendRequest(MAINPAGE_GROUP_INC, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // A reply of another type is dropped without calling onLoaded or onFailed, so the
                // load keeps waiting for its own reply.
                if (msg.getMsgType() != MAINPAGE_GROUP_INC) {
                    return;
                }
                try {
                    GroupListIncResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupListIncResp.class);
                    // The load goes on only on state 200 with a result; a non-200 state, a missing
                    // result or a parse error falls through to onFailed.
                    if (resp.state != null && resp.state == 200L && resp.result != null) {
                        // The same user id is passed on, so both requests are made for one user.
                        loadDetails(userId, resp.result.groupIdArray);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onFailed();
            }

            @Override
            public void failed(int code) {
                onFailed();
            }
        });
    }

    private void loadDetails(long userId, List<Long> ids) {
        // With no ids the second request is skipped: a user in no circle gets onLoaded with a list
        // of zero items.
        if (ids.isEmpty()) {
            onLoaded(new ArrayList<GroupInfo>());
            return;
        }
        // All ids go in one details request.
        GroupListInitReq req = new GroupListInitReq.Builder().userId(userId).groupIdArray(ids).build();
        SocketManager.getInstance(context).sendRequest(MAINPAGE_GROUP_INIT, req.toByteArray(), new OnMinaCallBackInterface() {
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
                        // Each circle returned becomes one GroupInfo, kept in the server's order;
                        // the logo is passed through BasicUtil.getPictureAddress before it is
                        // stored.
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
                        onLoaded(groups);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-200 state, a missing result or a parse error of the details reply ends
                // here.
                onFailed();
            }

            @Override
            public void failed(int code) {
                onFailed();
            }
        });
    }
}
