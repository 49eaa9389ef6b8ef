/*
 * Loads, caches and edits a group's member list over a socket connection, with a local member
 * table and group table behind it. loadMembers first posts the cached members from a background
 * thread, then, depending on the stored sync time, either asks the server for the member id list
 * or goes straight to fetching member details in batches of up to 50. Each detail reply is saved
 * locally, and only the first reply after a load refreshes the list shown to the caller.
 * deleteMembers, inviteMembers and syncMemberUpdates send their own requests with separate
 * callbacks, while uiHandler returns every result to the thread that built the manager.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DelManyMemberReq;
import Jjd.messagePush.vo.group.req.GroupMemberIncReq;
import Jjd.messagePush.vo.group.req.GroupMemberListInitReq;
import Jjd.messagePush.vo.group.req.GroupMemberListReq;
import Jjd.messagePush.vo.group.req.IncClearReq;
import Jjd.messagePush.vo.group.req.InviteManyReq;
import Jjd.messagePush.vo.group.resp.DelMemberResp;
import Jjd.messagePush.vo.group.resp.GroupMemberIncResp;
import Jjd.messagePush.vo.group.resp.GroupMemberListIncResp;
import Jjd.messagePush.vo.group.resp.GroupMemberListResp;
import Jjd.messagePush.vo.group.resp.InviteResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.dao.GroupMemberDao;
import com.galvivan.models.callback.FailureCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.SimpleCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupMemberManager implements OnMinaCallBackInterface {
    /**
     * Ids whose details have not yet arrived; requestMemberDetails replaces the whole list on each
     * call.
     */
    private List<Long> pendingMemberIds;
    /**
     * Ids sent in the most recent detail request; when its reply arrives they are taken out of
     * pendingMemberIds.
     */
    private List<Long> lastBatchIds;
    private GroupMemberDao memberDao;
    private ConfigStore syncStore;
    private ListStatusCallback listCallback;
    private Context context;
    private GroupInfo group;
    private long userId;
    private GroupInfoDao groupDao;
    private FailureCallback deleteCallback;
    private SimpleCallback inviteCallback;
    /**
     * Set by a failed request so that the next loadMembers asks the server again even if the cache
     * has not expired; any successful reply clears it.
     */
    private boolean retryPending = false;
    /**
     * Counts detail replies since loadMembers last reset it to zero, so a value of 1 marks the
     * first batch.
     */
    private int loadCount;
    /**
     * When true, the next reply on this listener is read as the id-list reply rather than a detail
     * batch.
     */
    private boolean fullLoadPending = false;

    public GroupMemberManager(Context ctx) {
        context = ctx;
        memberDao = GroupMemberDao.getInstance(ctx);
        groupDao = GroupInfoDao.getInstance(ctx);
        syncStore = ConfigStore.getInstance(ctx);
        pendingMemberIds = new ArrayList<>();
        lastBatchIds = new ArrayList<>();
    }

    /**
     * Stores the group, user and callback in fields that the background query and later replies
     * read, so they must be set before the thread starts.
     */
    public void loadMembers(long loginUserId, GroupInfo grp, ListStatusCallback callback) {
        listCallback = callback;
        group = grp;
        userId = loginUserId;
        callback.loading();
        // The cached list is posted at once, whether or not a server request follows.
        new Thread(loadRunnable).start();

        // request from server on first load or if cache expired
        String lastSyncStr = syncStore.getConfig("group_member", grp.getId());
        long nowSeconds = new Date().getTime() / 1000;

        // A stored time of 0 means the group has never been synced.
        if (Integer.parseInt(lastSyncStr) == 0) {
            // When the group already carries member ids, the id-list request is skipped and
            // details are fetched directly.
            if (grp.getMemberIds() != null && grp.getMemberIds().size() > 0) {
                loadCount = 0;
                fullLoadPending = false;
                requestMemberDetails(grp.getMemberIds());
            } else {
                loadCount = 0;
                fullLoadPending = true;
                GroupMemberListReq req = new GroupMemberListReq.Builder()
                        .userId(loginUserId).groupId(grp.getId())
                        .lastReqTime(Long.parseLong(lastSyncStr)).build();
                SocketManager.getInstance(context).sendRequest(-267980767, req.toByteArray(), this);
            }
        } else if (nowSeconds - Integer.parseInt(lastSyncStr) > syncStore.getCacheDuration("group_member", grp.getId()) || retryPending) {
            loadCount = 0;
            fullLoadPending = true;
            GroupMemberListReq req = new GroupMemberListReq.Builder()
                    .userId(loginUserId).groupId(grp.getId())
                    .lastReqTime(Long.parseLong(lastSyncStr)).build();
            SocketManager.getInstance(context).sendRequest(-267980767, req.toByteArray(), this);
        }
    }

    /**
     * Fetches details from the end of the id list. For example, with 120 ids the first request
     * carries ids 70 to 119, the next 20 to 69 and the last 0 to 19. An empty list clears the
     * pending ids and sends nothing, which ends the chain.
     */
    private void requestMemberDetails(List<Long> memberIds) {
        pendingMemberIds.clear();
        pendingMemberIds.addAll(memberIds);
        if (!memberIds.isEmpty()) {
            if (memberIds.size() > 50) {
                lastBatchIds = memberIds.subList(memberIds.size() - 50, memberIds.size());
                GroupMemberListInitReq req = new GroupMemberListInitReq.Builder()
                        .userId(userId).groupId(group.getId())
                        .userIdArray(lastBatchIds).build();
                SocketManager.getInstance(context).sendRequest(-267980776, req.toByteArray(), this);
            } else {
                lastBatchIds = memberIds;
                GroupMemberListInitReq req = new GroupMemberListInitReq.Builder()
                        .userId(userId).groupId(group.getId())
                        .userIdArray(memberIds).build();
                SocketManager.getInstance(context).sendRequest(-267980776, req.toByteArray(), this);
            }
        }
    }

    @Override
    public void loading() {
    }

    @Override
    public void success(MsgCmdVo msgCmdVo) {
        // Any reply on this listener clears the retry flag, including one whose state is not 200.
        retryPending = false;
        if (fullLoadPending) {
            fullLoadPending = false;
            try {
                if (msgCmdVo.getMsgType() == -267980767) {
                    // The reply is read only if its message type matches the id-list request; any
                    // other type is ignored here.
                    GroupMemberListIncResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupMemberListIncResp.class);
                    if (resp.state == 200) {
                        requestMemberDetails(resp.result.userIdArray);
                    } else {
                        // A non-200 id-list reply is reported to the caller as 404, whatever the
                        // server state was.
                        listCallback.failed(404);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Treated as a detail-batch reply. The count is raised before handleMemberListResponse
            // reads it.
            loadCount++;
            for (long uid : lastBatchIds) {
                // uid is a primitive long, so it is boxed and remove(Object) deletes that id, not
                // an element at an index.
                pendingMemberIds.remove(uid);
            }
            List<Long> remaining = new ArrayList<>();
            remaining.addAll(pendingMemberIds);
            // The next batch is requested before this one is parsed, so requests keep going even
            // when this batch's reply cannot be parsed.
            requestMemberDetails(remaining);
            handleMemberListResponse(msgCmdVo);
        }
    }

    @Override
    public void failed(int code) {
        // The server's failure code goes to the list callback as it is.
        retryPending = true;
        listCallback.failed(code);
    }

    public void deleteMembers(final GroupInfo grp, final long deleterUserId, final List<GroupMember> membersToRemove, final FailureCallback callback) {
        final List<Long> userIds = new ArrayList<>();
        for (GroupMember m : membersToRemove) {
            userIds.add(m.getUserId());
        }
        // Kept in a field because the success is delivered later through uiHandler message 103.
        deleteCallback = callback;

        DelManyMemberReq req = new DelManyMemberReq.Builder().groupId(grp.getId()).userId(deleterUserId).delUserIdList(userIds).build();
        SocketManager.getInstance(context).sendRequest(-267980779, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.loading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    DelMemberResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), DelMemberResp.class);
                    // Only states 200, 501 and 502 reach the callback; any other state, or a parse
                    // error, ends with no callback at all.
                    if (resp.state == 200) {
                        // Database writes run off the calling thread, and completion returns
                        // through uiHandler.
                        new Thread(new Runnable() {
                            public void run() {
                                for (long uid : userIds) {
                                    memberDao.deleteMember(uid + "", grp.getId() + "", deleterUserId + "");
                                }
                                // The new count comes from the group object the caller passed in.
                                // For example, a count of 10 with 3 members removed stores 7.
                                long newCount = grp.getMemberCount() - membersToRemove.size();
                                groupDao.updateFields(
                                        new String[]{"memberCount"},
                                        new String[]{newCount + ""},
                                        grp.getId() + ""
                                );
                                uiHandler.sendEmptyMessage(103);
                            }
                        }).start();
                    } else if (resp.state == 501) {
                        callback.failed("你不是群主，不能踢出他人");
                    } else if (resp.state == 502) {
                        callback.failed("被删除人不在该群中");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code) {
                // Only failure codes 501, 503 and 504 are passed on, each as a localized string,
                // and only while a context is present.
                switch (code) {
                    case 501 -> {
                        if (context != null)
                            callback.failed(context.getString(R.string.connectFail));
                    }
                    case 503 -> {
                        if (context != null)
                            callback.failed(context.getString(R.string.overTime));
                    }
                    case 504 -> {
                        if (context != null)
                            callback.failed(context.getString(R.string.noNetwork));
                    }
                }
            }
        });
    }

    public void inviteMembers(long inviterId, final GroupInfo grp, final List<GroupMember> newMembers, final SimpleCallback callback) {
        List<Long> inviteeIds = new ArrayList<>();
        for (GroupMember m : newMembers) {
            inviteeIds.add(m.getUserId());
        }
        // Kept in a field because the success is delivered later through uiHandler message 104.
        inviteCallback = callback;

        InviteManyReq req = new InviteManyReq.Builder().groupId(grp.getId()).userId(inviterId).inviteUserIdList(inviteeIds).build();
        SocketManager.getInstance(context).sendRequest(-267980778, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.loading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    InviteResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), InviteResp.class);
                    if (resp.state == 200) {
                        new Thread(new Runnable() {
                            public void run() {
                                // The invited members are saved locally only after the server
                                // accepts the invitation.
                                memberDao.saveMembers(newMembers, AppApplication.instance.getCurrentUserId());
                                // For example, a count of 10 with 2 invitees stores 12.
                                long newCount = grp.getMemberCount() + newMembers.size();
                                groupDao.updateFields(
                                        new String[]{"memberCount"},
                                        new String[]{newCount + ""},
                                        grp.getId() + ""
                                );
                                uiHandler.sendEmptyMessage(104);
                            }
                        }).start();
                    } else if (resp.state == 502) {
                        callback.failed("群成员已达上限");
                    } else if (resp.state == 503) {
                        callback.failed("被邀请人已在群中");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unlike deleteMembers, a parse error here is reported to the callback.
                    callback.failed("proto解析错误");
                }
            }

            @Override
            public void failed(int code) {
                // Other failure codes produce no callback.
                switch (code) {
                    case 501 -> callback.failed(context.getString(R.string.connectFail));
                    case 503 -> callback.failed(context.getString(R.string.overTime));
                    case 504 -> callback.failed(context.getString(R.string.noNetwork));
                }
            }
        });
    }

    /**
     * Turns one detail batch into GroupMember rows and saves them. Replies of another message
     * type, or with a non-200 state, are dropped.
     */
    private void handleMemberListResponse(MsgCmdVo msgCmdVo)
    {
        try {
            if (msgCmdVo.getMsgType() == -267980776) {
                GroupMemberListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupMemberListResp.class);
                if (resp.state == 200) {
                    final List<GroupMemberListResp.ObjMember> objMember = resp.result.objMember;
                    // The sync time is stored on each successful batch, so a later load within the
                    // cache duration skips the server even if later batches never arrived.
                    syncStore.setConfig("group_member", resp.result.thisReqTime, group.getId());
                    final List<GroupMember> members = new ArrayList<>();
                    for (GroupMemberListResp.ObjMember m : objMember) {
                        GroupMember member = new GroupMember();
                        member.setUserId(m.userId);
                        member.setNickname(m.nickname);
                        member.setAvatar(m.avatar);
                        member.setLevel(m.level);
                        member.setGroupId(group.getId());
                        // The owner is the user passed to loadMembers, so cached rows are kept per
                        // viewing user.
                        member.setOwnerId(userId);
                        members.add(member);
                    }
                    // Read now: the later batches' replies may raise the count before this thread runs.
                    final boolean firstBatch = loadCount == 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message m = new Message();
                            if (members.size() > 0)
                                memberDao.saveMembers(members, AppApplication.instance.getCurrentUserId());
                            // Only the first batch posts the refreshed list; later batches are
                            // saved but not posted.
                            if (firstBatch) {
                                m.obj = memberDao.queryMembers(group.getId()+"", userId+"");
                                uiHandler.sendMessage(m);
                            }
                        }
                    }).start();
                }
            }
        } catch (IOException e) {
            listCallback.failed(402);
            e.printStackTrace();
        }
    }

    /**
     * Applies server-side member changes for every group the user belongs to since the last update
     * time. It uses a separate sync key from loadMembers and reports the added members to the
     * callback, which may be null.
     */
    public void syncMemberUpdates(final long userId, final ListStatusCallback callback) {
        String lastTime = syncStore.getConfig("groupmember_update");
        long lastReqTime = Long.parseLong(lastTime);
        GroupMemberIncReq req = new GroupMemberIncReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
        SocketManager.getInstance(context).sendRequest(-267980762, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267980762) {
                    try {
                        GroupMemberIncResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupMemberIncResp.class);
                        if (resp.state == 200) {
                            List<GroupMemberIncResp.ObjGroup> objGroup = resp.result.objGroup;
                            // The new update time is stored before any changes are applied.
                            syncStore.setLongConfig("groupmember_update", resp.result.lastReqTime);
                            List<GroupMember> newMembers = new ArrayList<>();
                            for (int i = 0; i < objGroup.size(); i++) {
                                long groupId = objGroup.get(i).groupId;
                                List<GroupMemberIncResp.ObjMember> members = objGroup.get(i).objMember;
                                List<Long> delMembers = objGroup.get(i).delMemberIdArray;
                                if (delMembers != null && delMembers.size() > 0) {
                                    for (int j = 0; j < delMembers.size(); j++) {
                                        // Removed ids are deleted only when a local row exists for
                                        // that group and user.
                                        if (memberDao.hasMember(delMembers.get(j)+"", groupId+"", userId+"")) {
                                            memberDao.deleteMember(delMembers.get(j)+"", groupId+"", userId+"");
                                        }
                                    }
                                }
                                if (members.size() > 0) {
                                    for (GroupMemberIncResp.ObjMember m : members) {
                                        GroupMember member = new GroupMember();
                                        member.setUserId(m.userId);
                                        member.setNickname(m.nickname);
                                        member.setAvatar(m.avatar);
                                        member.setLevel(m.level);
                                        member.setGroupId(groupId);
                                        // The parameter userId hides the field, so the owner comes
                                        // from the field set by the last loadMembers call, not
                                        // from this method's argument.
                                        member.setOwnerId(GroupMemberManager.this.userId);
                                        newMembers.add(member);
                                    }
                                }
                            }
                            // All added members across all groups are saved in one call.
                            if (newMembers.size() > 0)
                                memberDao.saveMembers(newMembers, AppApplication.instance.getCurrentUserId());
                            if (callback != null)
                                callback.success(newMembers);
                            buildClearReq(2, userId);
                        }
                    } catch (Exception e) {
                        // Any exception, including one thrown while saving, is reported as failure
                        // code 0.
                        if (callback != null)
                            callback.failed(0);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int code) {
                if (callback != null)
                    callback.failed(0);
            }
        });
    }

    // builds the clear request only; it is not sent
    private void buildClearReq(int type, long userId) {
        // Builds a request that carries only the user id and the clear type.
        IncClearReq.Builder builder = new IncClearReq.Builder();
        IncClearReq req = builder.userId(userId).clearType(type).build();
    }

    /**
     * Created without an explicit Looper, so it is tied to the Looper of the thread that builds
     * the manager; that thread must have one, or construction throws.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 103 and 104 finish a delete or an invite; the list loads send a new Message
            // with what left at 0, which falls to the default branch.
            switch (msg.what) {
                case 103 -> deleteCallback.success();
                case 104 -> inviteCallback.success();
                default -> listCallback.success((List<GroupMember>) msg.obj);
            }
        }
    };

    /**
     * Reads the group and userId fields when it runs and posts the cached rows to the list
     * callback.
     */
    private Runnable loadRunnable = new Runnable() {
        public void run() {
            Message message = new Message();
            message.obj = memberDao.queryMembers(group.getId() + "", userId + "");
            uiHandler.sendMessage(message);
        }
    };
}
