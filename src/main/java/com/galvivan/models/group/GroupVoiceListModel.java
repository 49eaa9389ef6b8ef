/*
 * Keeps a group's list of audio works in step between the local database and the server, and
 * delivers it to the caller's interface. getGroupVoiceList reads cached sync times and sends a
 * group-init request. It shows any cached page from a background thread, then either asks the
 * server for the full id list or fetches details for ids it already has. Replies to both list
 * requests come back through this object's success and failed methods, and isInit tells an id-list
 * reply apart from a detail batch. Details are fetched at most 30 ids per request, each reply
 * sending the next request before storing its rows. Results reach the caller through a Handler:
 * what 103 reports a deletion, and any other what delivers audioList.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DelGroupVoiceReq;
import Jjd.messagePush.vo.group.req.GroupInitReq;
import Jjd.messagePush.vo.group.req.GroupVoiceListInitReq;
import Jjd.messagePush.vo.group.req.GroupVoiceListReq;
import Jjd.messagePush.vo.group.resp.DelGroupVoiceResp;
import Jjd.messagePush.vo.group.resp.GroupInitResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceListIncResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.GroupDao;
import com.galvivan.db.GroupDiscussDao;
import com.galvivan.db.GroupMemberDao;
import com.galvivan.db.GroupVoiceDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.models.group.interfaces.MPDelGroupVoiceInterface;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.group.interfaces.MPGroupVoiceInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupVoiceListModel implements OnMinaCallBackInterface {

    private Context context;
    private MPGroupVoiceInterface groupVoiceInterface;
    private MPDelGroupVoiceInterface voiceInterface;
    private CacheControllerDao controllerDao;
    private GroupVoiceDao voiceDao;
    private GroupMemberManager memberModel;
    /**
     * userId is the consumer's id read once at construction. lastReqTime starts as the cached
     * "_group" time, is replaced by the server's lastReqTime from each detail batch, and is handed
     * to the UI with every list.
     */
    private long userId, lastReqTime = 0;
    /**
     * isFail is set by any failed reply and makes the next first-page call resync inside the
     * interval; isInit marks that the pending reply is the id-list reply rather than a detail
     * batch.
     */
    private boolean isFail = false, isInit = false;
    private int page;
    private Group group;
    private List<Audio> audioList;
    /**
     * updateTime is the call time in epoch seconds; isMyself comes from the group-init reply and
     * is narrowed to int when passed to the UI.
     */
    private long updateTime, isMyself;
    /**
     * liveList holds the ids still waiting for details; reqList holds the ids of the batch now in
     * flight, which are removed from liveList when its reply arrives.
     */
    private List<Long> liveList, reqList;


    /**
     * The group argument is not stored here; getGroupVoiceList sets the group field before any
     * request is sent.
     */
    public GroupVoiceListModel(Context context, Group group) {
        this.context = context;
        controllerDao = CacheControllerDao.getInstance(context);
        voiceDao = GroupVoiceDao.getInstance(context);
        userId = AppApplication.consumer.getUserId();
        audioList = new ArrayList<>();
        memberModel = new GroupMemberManager(context);
        liveList = new ArrayList<>();
        reqList = new ArrayList<>();
    }

    /**
     * 获取群内作品列表
     */
    public void getGroupVoiceList(long userId, final Group group, final int page,
                                  MPGroupVoiceInterface groupVoiceInterface) {
        // Kept in fields because the socket callbacks, the handler and the background threads read
        // them later.
        this.group = group;
        this.page = page;
        this.groupVoiceInterface = groupVoiceInterface;
        // Both cached times are stored as text and parsed here, so a non-numeric value throws
        // NumberFormatException; a "group_voice" time of 0 is treated below as never synced.
        lastReqTime = Long.parseLong(controllerDao.getUpdateTime("_group", group.getGroupId()));
        long lastInitTime = Long.parseLong(controllerDao.getUpdateTime("group_voice", group.getGroupId()));
        // Compared in seconds with lastInitTime and interval: last sync at 1000, now 1400 and
        // interval 300 gives 400 > 300, so a resync is sent.
        updateTime = new Date().getTime() / 1000;
        long interval = controllerDao.getInterval("_group");    // 访问间隔
        // Sent on every call with its own callback; its reply rewrites the group's id arrays and
        // may reload the page by itself.
        initGroup(group);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Pages hold 15 rows; an empty first page is not posted, so the UI waits for the
                // server instead of flashing an empty list.
                audioList = voiceDao.selectVoiceList(AppApplication.consumer.getUserId() + "",
                        group.getGroupId() + "", page, 15);
                if ((audioList != null && audioList.size() > 0) || page > 1) {
                    handler.sendEmptyMessage(102);
                }
            }
        }).start();
        // First sync: if the group already carries voice ids their details are fetched directly,
        // otherwise the full id list is requested with lastReqTime 0. The return skips the
        // interval check.
        if (lastInitTime == 0) {
            if (group.getGroupVoiceId() != null && group.getGroupVoiceId().size() > 0) {
                initGroupVoice(group.getGroupVoiceId());
            } else {
                isInit = true;
                GroupVoiceListReq req = new GroupVoiceListReq.Builder().userId(userId).groupId(group.getGroupId())
                        .page(page).pageSize(15).lastReqTime(lastInitTime).build();
                SocketManager.getInstance(context).sendRequest(-267980766, req.toByteArray(), this);
            }
            return;
        }
        // After the first sync only page 1 is refreshed from the server, and only when the
        // interval has passed or the last request failed; later pages come from the cache alone.
        if (updateTime - lastInitTime > interval || isFail) {
            if (page == 1) {
                // 更新群内作品序列
                isInit = true;
                // The stored "group_voice" time goes out as lastReqTime, and the reply is parsed
                // as the incremental id list.
                GroupVoiceListReq req = new GroupVoiceListReq.Builder().userId(userId).groupId(group.getGroupId())
                        .page(page).pageSize(15).lastReqTime(lastInitTime).build();
                SocketManager.getInstance(context).sendRequest(-267980766, req.toByteArray(), this);
            }
        }
    }

    // 刷新作品内容
    private void initGroupVoice(final List<Long> idArray) {
        // Resets liveList to the ids still needing details and requests them in batches of at most
        // 30, taken from the end of the list. With 70 ids it sends indices 40 to 69; that reply
        // removes them, leaving 40, so the next call sends indices 10 to 39, then the last 10.
        // Success calls this again with what remains until the list is empty.
        liveList.clear();
        liveList.addAll(idArray);
        if (!idArray.isEmpty()) {
            if (idArray.size() > 30) {
                // 进行拆分，分批获取
                reqList = idArray.subList(idArray.size() - 30, idArray.size());
                GroupVoiceListInitReq req = new GroupVoiceListInitReq.Builder().userId(userId)
                        .groupId(group.getGroupId()).voiceIdArray(reqList).build();
                SocketManager.getInstance(context).sendRequest(-267980775,
                        req.toByteArray(), this);
            } else {
                reqList = idArray;
                GroupVoiceListInitReq req = new GroupVoiceListInitReq.Builder().userId(userId)
                        .groupId(group.getGroupId()).voiceIdArray(idArray).build();
                SocketManager.getInstance(context).sendRequest(-267980775,
                        req.toByteArray(), this);
            }
        } else {
            // With no ids left, an empty list is posted only when nothing was cached, so a cached
            // page already shown is not replaced.
            if (audioList == null || audioList.size() == 0) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    // 获取数据中
    @Override
    public void loading() {
        // Only forwarded; failures and results arrive through failed and success.
        groupVoiceInterface.loading();
    }

    // 请求成功
    @Override
    public void success(MsgCmdVo msg) {
        // Any success clears isFail, so the next call honours the interval again.
        isFail = false;
        if (isInit) {
            isInit = false;
            try {
                // In the init branch a reply of any other type is ignored and isInit stays
                // cleared.
                if (msg.getMsgType() == -267980766) {
                    GroupVoiceListIncResp incResp = IoHandler.getInstance().wire.parseFrom(
                            msg.getMsg(), GroupVoiceListIncResp.class);
                    if (incResp.state == 200L) {
                        List<Long> list = incResp.result.voiceIdArray;
                        // The full id list starts the 30-at-a-time batching in initGroupVoice.
                        initGroupVoice(list);
                    } else {
                        // A non-200 state passes the server's message to the UI and no details are
                        // fetched.
                        groupVoiceInterface.failed(incResp.msg);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            for (long id : reqList) {
                // A long argument cannot narrow to int, so this calls remove(Object) and drops the
                // id by value, not by index.
                liveList.remove(id);
            }
            // A copy is needed because initGroupVoice clears liveList before adding its argument;
            // passing liveList itself would empty it.
            List<Long> list = new ArrayList<>();
            list.addAll(liveList);
            initGroupVoice(list);
            // Parsed after the next batch has already been requested; an empty result still
            // reloads the page below.
            final List<Audio> batch = checkGroupVoice(msg);
            // Every batch response stores its own rows, then reloads the page.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (batch.size() > 0) {
                        // Insert and reload run on a worker thread, then post 102 so the UI
                        // receives the refreshed page on the handler's thread.
                        voiceDao.insert(batch, AppApplication.consumer.getUserId());
                    }
                    audioList = voiceDao
                            .selectVoiceList(AppApplication.consumer.getUserId() + "",
                                    group.getGroupId() + "", page, 15);
                    handler.sendEmptyMessage(102);
                }
            }).start();
        }
    }

    // 请求失败
    @Override
    public void failed(int respCode) {
        // Codes 501, 503 and 504 map to messages; any other code posts the current audioList as a
        // success. With a null context nothing is reported for the mapped codes.
        isFail = true;
        switch (respCode) {
            case 501:
                if (context != null) {
                    groupVoiceInterface.failed(context.getString(R.string.connectFail));
                }
                break;
            case 503:
                if (context != null) {
                    groupVoiceInterface.failed(context.getString(R.string.overTime));
                }
                break;
            case 504:
                if (context != null) {
                    groupVoiceInterface.failed(context.getString(R.string.noNetwork));
                }
                break;
            default:
                handler.sendEmptyMessage(102);
                break;
        }
    }

    /**
     * 删除作品
     */
    public void delGroupVoice(final Group group, final long voiceId, final MPDelGroupVoiceInterface voiceInterface) {
        // Kept in a field because the handler's what 103 branch calls its success.
        this.voiceInterface = voiceInterface;
        DelGroupVoiceReq req = new DelGroupVoiceReq.Builder().groupId(group.getGroupId())
                .userId(AppApplication.consumer.getUserId()).voiceId(voiceId).build();
        SocketManager.getInstance(context).sendRequest(-267980782,
                req.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                        voiceInterface.loading();
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        try {
                            DelGroupVoiceResp voiceResp = IoHandler.getInstance().wire.parseFrom(
                                    msg.getMsg(), DelGroupVoiceResp.class);
                            // On state 200 the local row is removed on a worker thread, and 103 is
                            // posted only after the delete finishes.
                            if (voiceResp.state == 200L) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        voiceDao.delete(voiceId + "",
                                                AppApplication.consumer.getUserId() + "", group.getGroupId() + "");
                                        handler.sendEmptyMessage(103);
                                    }
                                }).start();
                            } else {
                                // Server-side refusals are reported with code 0 and the server's
                                // message.
                                voiceInterface.failed(0, voiceResp.msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // Unmapped codes are passed on with an empty message rather than dropped.
                        String result = "";
                        switch (respCode) {
                            case 501:
                                if (context != null) {
                                    result = context.getString(R.string.connectFail);
                                }
                                break;
                            case 503:
                                if (context != null) {
                                    result = context.getString(R.string.overTime);
                                }
                                break;
                            case 504:
                                if (context != null) {
                                    result = context.getString(R.string.noNetwork);
                                }
                                break;
                        }
                        voiceInterface.failed(respCode, result);
                    }
                });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this model, so worker
     * threads post 102 or 103 here and the interfaces are called on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    voiceInterface.success();
                    break;
                default:
                    // Covers 102 and any other what; audioList is whatever the last worker thread
                    // assigned.
                    groupVoiceInterface.success(audioList, lastReqTime, (int) isMyself);
                    break;
            }
        }
    };

    // 初始化群组
    private void initGroup(final Group group) {
        // lastUdpTime is always 0 in this request, whatever "_group" time is cached.
        GroupInitReq req = new GroupInitReq.Builder().groupId(group.getGroupId())
                .lastUdpTime(0L).userId(AppApplication.consumer.getUserId()).build();
        SocketManager.getInstance(context).sendRequest(-267980780, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() == -267980780) {
                    try {
                        final GroupInitResp groupInitResp = IoHandler.getInstance().wire.parseFrom(
                                msg.getMsg(), GroupInitResp.class);
                        if (groupInitResp.state == 200L) {
                            // The passed Group is updated in place, so initIdArray and the member
                            // load below see the new arrays.
                            group.setGroupVoiceId(groupInitResp.result.voiceIdArray);
                            group.setGroupDiscussId(groupInitResp.result.discussIdArray);
                            group.setMemberUserId(groupInitResp.result.memberIdArray);
                            final GroupDao dao = GroupDao.getInstance(context);
                            // Set on the socket callback before the worker starts; it is read only
                            // when the handler delivers a list.
                            isMyself = groupInitResp.result.isMyself;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新数据库数据
                                    initIdArray(group);
                                    // Column names pair by index with updValues, so both arrays
                                    // must keep the same order.
                                    String[] feils = {"memberUserId", "groupDiscussId", "groupVoiceId"};
                                    String memberIds = StringTools.idListToString(groupInitResp.result.memberIdArray);
                                    String discussIds = StringTools.idListToString(groupInitResp.result.discussIdArray);
                                    String voiceIds = StringTools.idListToString(groupInitResp.result.voiceIdArray);
                                    String[] updValues = {memberIds, discussIds, voiceIds};
                                    dao.updateGroup(feils, updValues, group.getGroupId() + "");
                                    // The server's thisUdpTime becomes the "_group" time read back
                                    // as lastReqTime on the next call.
                                    controllerDao.updateUpdateTime("_group", groupInitResp.result.thisUdpTime, group.getGroupId());
                                }
                            }).start();
                            // 初始化群组成员
                            GroupInfo memberGroup = new GroupInfo();
                            // Member ids come from the init reply just applied to the group; the
                            // outcome is only logged.
                            memberGroup.setGroupId(group.getGroupId());
                            memberGroup.setMemberIds(group.getMemberUserId());
                            memberModel.loadMembers(userId, memberGroup, new ListStatusCallback() {
                                @Override
                                public void loading() {
                                }

                                @Override
                                public void success(List<GroupMember> groupMembers) {
                                    LogUtil.d("初始化群组成员成功" + groupMembers.toString());
                                }

                                @Override
                                public void failed(int respCode) {
                                    LogUtil.e("初始化群组成员失败" + respCode);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int respCode) {
                LogUtil.e("Group初始化失败-->" + respCode);
            }
        });
    }

    // 初始化id数组
    private void initIdArray(final Group group) {
        // Finds local ids missing from the server list by collecting matches and removing them
        // from the local list. Server [1,2,3] and local [2,3,4] give delList [2,3], so only 4 is
        // deleted.
        List<Long> delList = new ArrayList<>();
        List<Long> voiceList = group.getGroupVoiceId();
        List<Long> oldVoiceList = voiceDao.getIdArray(group.getGroupId() + "", group.getOwnId() + "");
        for (long voiceId : voiceList) {
            for (long voice : oldVoiceList) {
                if (voice == voiceId) {
                    delList.add(voice);
                }
            }
        }
        oldVoiceList.removeAll(delList);
        // 剩余在oldVoiceList中的voiceId就是需要删除的数据
        for (long voiceId : oldVoiceList) {
            voiceDao.delete(voiceId + "", group.getOwnId() + "", group.getGroupId() + "");
        }
        // The page is reloaded and posted only when at least one stale row was deleted.
        if (oldVoiceList.size() > 0) {
            // 删除数据刷新adapter
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioList = voiceDao
                            .selectVoiceList(AppApplication.consumer.getUserId() + "",
                                    group.getGroupId() + "", page, 15);
                    handler.sendEmptyMessage(102);
                }
            }).start();
        }
        // delList is reused, so it is cleared before the member pass, which applies the same rule
        // to group members.
        delList.clear();
        List<Long> memberList = group.getMemberUserId();
        GroupMemberDao memberDao = GroupMemberDao.getInstance(context);
        List<Long> oldMemberList = memberDao.getIdArray(group.getGroupId() + "", group.getOwnId() + "");
        for (long memberId : memberList) {
            for (long member : oldMemberList) {
                if (member == memberId) {
                    delList.add(member);
                }
            }
        }
        oldMemberList.removeAll(delList);
        for (long memberId : oldMemberList) {
            memberDao.deleteMember(memberId + "", group.getGroupId() + "", group.getOwnId() + "");
        }
    }

    // 验证普通群历史 成功返回的数据。是否执行数据库初始化操作
    private List<Audio> checkGroupVoice(MsgCmdVo msgCmdVo) {
        // Returns an empty list for a null or other-type message, a non-200 state or a parse
        // failure.
        List<Audio> list = new ArrayList<>();
        try {
            if (msgCmdVo != null && msgCmdVo.getMsgType() == -267980775) {
                GroupVoiceListResp groupVoiceList = IoHandler.getInstance().wire.parseFrom(
                        msgCmdVo.getMsg(), GroupVoiceListResp.class);
                if (groupVoiceList.state == 200L) {
                    // Storing the server's lastReqTime as the "group_voice" time makes the next
                    // call's lastInitTime non-zero, so the interval check applies from then on.
                    lastReqTime = groupVoiceList.result.lastReqTime;
                    controllerDao.updateUpdateTime("group_voice", lastReqTime, group.getGroupId());
                    List<GroupVoiceListResp.ObjVoice> voices = groupVoiceList.result.objVoice;
                    for (GroupVoiceListResp.ObjVoice voice : voices) {
                        Audio audio = new Audio();
                        audio.setUserId(voice.userId);
                        audio.setGroupId(group.getGroupId());
                        audio.setNickname(voice.nickname);
                        // Server paths are turned into full addresses with BasicUtil before
                        // storage; the voice path and each picture likewise.
                        audio.setAvatar(BasicUtil.getPictureAddress(voice.avatar));
                        audio.setLevel(voice.level);
                        audio.setVoiceId(voice.voiceId);
                        audio.setVoiceName(voice.voiceName);
                        audio.setVoiceDesc(voice.voiceDesc);
                        audio.setVoicePath(BasicUtil.getVoiceAddress(voice.voicePath));
                        audio.setVoiceLength(voice.voiceLength);
                        audio.setVoiceSize(voice.voiceSize);
                        List<String> smallPic = new ArrayList<>();
                        if (voice.voicePic != null && voice.voicePic.size() > 0) {
                            for (int i = 0; i < voice.voicePic.size(); i++) {
                                smallPic.add(BasicUtil.getPictureAddress(voice.voicePic.get(i)));
                            }
                        }
                        audio.setSmallPic(smallPic);
                        audio.setPlayCount(voice.playCount);
                        audio.setLikeCount(voice.likeCount);
                        audio.setCommentCount(voice.commentCount);
                        audio.setForwardCount(voice.forwardCount);
                        audio.setLikeState(voice.likeState);
                        audio.setPublic(voice.publicState);
                        audio.setReleaseTime(voice.shareTime);
                        // Forward fields can be null for works that were not forwarded and are
                        // stored as 0 or empty text.
                        audio.setForwardUserId(voice.forwardUserId == null ? 0L : voice.forwardUserId.longValue());
                        audio.setForwardNickname(voice.forwardNickname == null ? "" : voice.forwardNickname);
                        audio.setForwardAvatar(voice.forwardAvatar == null ? "" :
                                BasicUtil.getPictureAddress(voice.forwardAvatar));
                        audio.setForwardLevel(voice.forwardLevel == null ? 0L : voice.forwardLevel.longValue());
                        audio.setForwardComment(voice.forwardComment == null ? "" : voice.forwardComment);
                        list.add(audio);
                    }
                } else if (groupVoiceList.state == 409L || groupVoiceList.state == 400L) {
                    if (groupVoiceList.state == 409L) {
                        groupVoiceInterface.failed("该群组已经被解散");
                    } else {
                        groupVoiceInterface.failed("你不在此群中");
                    }
                    // 删除与群相关的信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GroupMemberDao memberDao = GroupMemberDao.getInstance(context);
                            GroupDiscussDao discussDao = GroupDiscussDao.getInstance(context);
                            GroupDao groupDao = GroupDao.getInstance(context);
                            memberDao.deleteAll(userId + "", group
                                    .getGroupId() + "");
                            discussDao.deleteAll(group.getGroupId() + "", userId + "");
                            voiceDao.deleteAll(group.getGroupId() + "",
                                    userId + "");
                            groupDao.deleteGroup(group.getGroupId() + "", userId + "");
                        }
                    }).start();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
