/*
 * Loads, refreshes and deletes the voice recordings of a device group for the logged-in user by
 * pairing socket requests with local DAO caches. A list load first shows cached rows. For the
 * first page it then sends a group-init request, whose reply reconciles the cached voices, members
 * and discussions against the server's id arrays on a worker thread. The voices are then fetched
 * in batches of at most fifteen ids through this class's own success and failed callbacks, and the
 * cached page reaches the UI callback through the handler. Deletion, change polling and new-voice
 * polling are separate requests with their own callbacks that write into the same voice cache. The
 * group, page and list-callback fields are shared across these steps, so one instance serves one
 * list load at a time.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwDeleteGroupVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwGroupInitReq;
import Jjd.messagePush.vo.hardware.req.HwIncClearReq;
import Jjd.messagePush.vo.hardware.req.HwVoiceChgReq;
import Jjd.messagePush.vo.hardware.req.HwVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwVoiceNewReq;
import Jjd.messagePush.vo.hardware.resp.HwDeleteGroupVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwGroupInitResp;
import Jjd.messagePush.vo.hardware.resp.HwVoiceChgResp;
import Jjd.messagePush.vo.hardware.resp.HwVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwVoiceNewResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.ChatDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.library.log.Logger2;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.PagedListCallback;
import com.galvivan.models.callback.ResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own socket callback only for the batched voice-list request sent by getGroupVoice;
 * every other request passes an anonymous callback, so the success and failed methods below only
 * ever see batch replies.
 */
public class HwGroupVoiceListModel implements OnMinaCallBackInterface {
    private ConfigStore controllerDao;
    private VoiceDao voiceDao;
    /**
     * Receives the results of getGroupVoiceList; it is set there and later read by initGroup's
     * callbacks, this class's failed and the handler, so a newer getGroupVoiceList call redirects
     * replies of an older one still in flight.
     */
    private PagedListCallback groupVoiceInterface;
    private GroupDao hwGroupDao;
    /**
     * Captured once from the login user at construction; only the member refresh in initGroup and
     * groupUptate read it, while the other methods read the login user again or take a parameter.
     */
    private long userId;
    /**
     * Seconds since the epoch: getGroupVoiceList sets it to now, groupVoiceChg loads it from the
     * store before sending, and both poll replies overwrite it with the server's request time.
     */
    private long updateTime;
    /**
     * Callback of the latest delGroupVoice call; the handler's case 103 reports success through it
     * once the cached copy has been deleted.
     */
    private ResultCallback voiceInterface;

    private List<AudioItem> audioList;
    private HwGroupMemberModel memberModel;//群组成员信息,初始化群成员
    private GroupInfo group;
    /**
     * Page asked for by the last getGroupVoiceList; the final cache query in success reads it
     * after all batches are done.
     */
    private int page;
    private Context context;
    /**
     * 2 when the stored group has role 2 (the user's own group), otherwise 1; recomputed on every
     * handler message and passed as the third callback argument.
     */
    private int isMyself;
    /**
     * liveList holds the voice ids still to fetch and reqList the batch sent in the current
     * request; success removes reqList's ids from liveList to decide whether another batch is
     * needed.
     */
    private List<Long> liveList, reqList;
    /**
     * Server time of the last voice-list reply, read from the store on each load and handed to the
     * list callback with every result.
     */
    private long lastReqTime = 0;

    /**
     * The handler field is built during field initialisation with the no-argument Handler
     * constructor, so the instance must be created on a thread with a Looper, and handler messages
     * then run on that thread; AppApplication.loginUser must already be set.
     */
    public HwGroupVoiceListModel(Context context) {
        this.context = context;
        controllerDao = ConfigStore.getInstance(context);
        voiceDao = VoiceDao.getInstance(context);
        hwGroupDao = GroupDao.getInstance(context);
        userId = AppApplication.loginUser.getUserId();
        audioList = new ArrayList<AudioItem>();
        memberModel = new HwGroupMemberModel(context);
        liveList = new ArrayList<Long>();
        reqList = new ArrayList<Long>();
        lastReqTime = 0;
    }

    /**
     * 分页获取群组音频数据
     * skipLocal-->是否跳过本地缓存数据显示，true-->是,false-->否
     */

    public void getGroupVoiceList(long userId, GroupInfo group, int page, boolean skipLocal, PagedListCallback voiceInterface) {
        // Kept in fields because initGroup's reply, success and the handler read them later rather
        // than receiving them as arguments.
        this.group = group;
        this.page = page;
        this.groupVoiceInterface = voiceInterface;
        // The value stored under hwgroup_voice for this serial must be a decimal long, or
        // parseLong throws before any callback runs; checkGroupVoice writes this key after each
        // batch.
        this.lastReqTime = Long.parseLong(controllerDao.getTimeBySerial("hwgroup_voice", group.getDevice().getSerialNum()));
        updateTime = new Date().getTime() / 1000;
        if (!skipLocal) {
            // Shows up to 15 cached voices of the requested page at once; membership is checked
            // after the query, so a non-member gets a failure and no network request.
            List<AudioItem> list = voiceDao.queryVoices(group.getDevice().getSerialNum(), page, 15, AppApplication.loginUser.getUserId());
            //不在群中则直接返回失败
            if (!GroupDao.getInstance(context).isInGroup(group.getDevice().getSerialNum(), AppApplication.loginUser.getUserId())) {
                // Checked only when the cache is shown; with skipLocal true, a non-member is
                // caught instead by the non-200 branch of initGroup's reply.
                voiceInterface.failed("你不在此群中");
                return;
            }
            if (list != null) {
                // Cached rows go out with isMyself 0, before the role is looked up; the handler
                // later delivers the refreshed page with 1 or 2.
                voiceInterface.success(list, lastReqTime, 0);
            }
        }
        // Only the first page triggers a server refresh. Deeper pages end with failed and an empty
        // message, so the caller sees the cached list and then a failure call, or just the failure
        // when skipLocal is true.
        if (page > 1) {
            voiceInterface.failed("");
        } else
            initGroup(group);
    }

    /**
     * Asks the server for the group's current member, voice and discussion id arrays, and when the
     * user is still in the group makes the local caches match them before fetching voices; the
     * last update time is always sent as 0, not a stored time.
     */
    public void initGroup(GroupInfo group) {
        this.group = group;
        HwGroupInitReq req = new HwGroupInitReq.Builder()
                .userId(AppApplication.loginUser.getUserId())
                .serialNum(group.getDevice().getSerialNum())
                .lastUpdateTime(0L).build();
        // The reply is matched by checking that its message type equals the one sent here; a reply
        // of any other type is ignored with no callback.
        SocketManager.getInstance(context).sendRequest(-267259866, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                if (groupVoiceInterface != null)
                    groupVoiceInterface.loading();
            }

            @Override
            public void success(final MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267259866) {
                    try {
                        HwGroupInitResp initResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwGroupInitResp.class);
                        if (initResp.state == 200) {//在群
                            // The id arrays go onto the group object first because initIdArray and
                            // the voice fetch read them from there.
                            group.setVoiceIds(initResp.voiceIdArray);
                            group.setMemberIds(initResp.memberIdArray);
                            group.setDiscussIds(initResp.discussIdArray);
                            //处理已删除的语音
                            List<HwGroupInitResp.ObjDelVoice> delVoiceList = initResp.objDelVoice;
                            // Voices the server reports as deleted are removed from the cache on
                            // the callback thread, before the worker thread starts.
                            for (int i = 0; i < delVoiceList.size(); i++) {
                                voiceDao.deleteVoice(delVoiceList.get(i).voiceId, group.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
                            }
                            // A final reference lets the worker thread's anonymous Runnable read
                            // the reply.
                            final HwGroupInitResp groupInitResp = initResp;
                            // Reconciliation and the group row update are database work, so they
                            // run on a new thread; results return to the handler's thread through
                            // post or a message.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //判断群成员、群语音、群聊天是否缺少，根据不同情况进行删除和获取，生成新的idArray
                                    initIdArray(group);
                                    String[] GROUP_KEY = new String[]{"memberUserId", "groupVoiceId", "groupDiscussId", "memberCount"};//更新sqlite
                                    // Id lists are stored as joined strings and memberCount as the
                                    // member array size; for example, three member ids store
                                    // memberCount 3.
                                    String[] GROUP_VALUE = new String[]{StringUtils.joinLongs(groupInitResp.memberIdArray), StringUtils.joinLongs(groupInitResp.voiceIdArray), StringUtils.joinLongs(groupInitResp.discussIdArray), "" + groupInitResp.memberIdArray.size()};
                                    GroupDao.getInstance(context).updateGroup(GROUP_KEY, GROUP_VALUE, group.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
                                    controllerDao.saveTime("hwgroup", groupInitResp.thisUdpTime, group.getDevice().getSerialNum());
                                    // With voice ids present, fetching starts on the handler's
                                    // thread via post; with none, an empty list is sent straight
                                    // as message 101, so the caller still gets a success.
                                    if (group.getVoiceIds() != null && !group.getVoiceIds().isEmpty()) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getGroupVoice(group.getVoiceIds());//获取群语音
                                            }
                                        });
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        msg.obj = new ArrayList<AudioItem>();
                                        msg.what = 101;
                                        msg.sendToTarget();
                                    }
                                }
                            }).start();
                            // The member refresh runs alongside the worker thread; its outcome is
                            // only logged and never reaches groupVoiceInterface.
                            memberModel.getGroupMembers(userId, group, new ListStatusCallback() {
                                @Override
                                public void loading() {

                                }

                                @Override
                                public void success(List<GroupMember> list) {
                                    Logger2.debug("初始化设备群组成员成功" + list.toString());
                                }

                                @Override
                                public void failed(int status) {
                                    Logger2.error("初始化设备群组成员失败" + status);
                                }
                            });
                        } else {//不在群
                            // Any state other than 200 is reported as not being in the group,
                            // whatever the actual code.
                            if (groupVoiceInterface != null)
                                groupVoiceInterface.failed("你不在此群中");
                        }
                    } catch (Exception e) {
                        // Parse or processing errors are only printed, so the caller gets no
                        // callback in that case.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int status) {
                Logger2.error("Group初始化失败-->" + status);
                // Maps the socket status to a message for the list callback; 501 and unknown codes
                // share the same text, and nothing is sent when context or the callback is null.
                switch (status) {
                    case 501://连接失败
                        if (context != null)
                            if (groupVoiceInterface != null) {
                                groupVoiceInterface.failed("服务器连接失败");
                            }
                        break;
                    case 503://超时
                        if (context != null)
                            if (groupVoiceInterface != null) {
                                groupVoiceInterface.failed("服务器连接超时，请稍后再试");
                            }
                        break;
                    case 504://发送失败
                        if (context != null)
                            if (groupVoiceInterface != null) {
                                groupVoiceInterface.failed(context.getString(R.string.noNetwork));
                            }
                        break;
                    default:
                        if (context != null)
                            if (groupVoiceInterface != null) {
                                groupVoiceInterface.failed("服务器连接失败");
                            }
                        break;
                }
            }
        });
    }

    /**
     * Requests one batch of voice details: the last 15 ids of the list, or all of them when there
     * are 15 or fewer. liveList is reset to the full list so success can subtract the batch and
     * call back here with the rest. Example: 40 ids give batches of positions 26–40, 11–25 and
     * 1–10, three round trips in all.
     */
    private void getGroupVoice(List<Long> list) {
        liveList.clear();
        liveList.addAll(list);
        if (list != null && !list.isEmpty()) {
            if (list.size() > 15) {
                // subList is a view backed by the list passed in; calls from success pass a fresh
                // copy, while the first call passes the group's own voice id list.
                reqList = list.subList(list.size() - 15, list.size());
            } else {
                reqList = list;
            }
            HwVoiceListReq req = new HwVoiceListReq.Builder()
                    .serialNum(group.getDevice().getSerialNum())
                    .voiceIdArray(reqList)
                    .userId(AppApplication.loginUser.getUserId()).build();
            // Passes this object as the callback, so the reply arrives in success and errors in
            // failed below.
            SocketManager.getInstance(context).sendRequest(-267259886, req.toByteArray(), this);
        }
    }

    @Override
    public void loading() {
    }

    @Override
    public void success(final MsgCmdVo msgCmdVo) {
        try {
            if (msgCmdVo.getMsgType() == -267259886) {
                HwVoiceListResp voiceListResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVoiceListResp.class);
                if (voiceListResp.state == 200) {
                    // checkGroupVoice parses the message again and also stores the reply's request
                    // time under hwgroup_voice.
                    final List<AudioItem> audioItemList = checkGroupVoice(msgCmdVo);
                    // Saving is skipped for an empty parse, but the batch is still subtracted
                    // below, so the chain moves on.
                    if (audioItemList != null && audioItemList.size() > 0) {
                        voiceDao.saveVoices(audioItemList, group.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
                    }

                    // i is a primitive long, so remove boxes it and takes the remove(Object)
                    // overload, deleting by value rather than by index.
                    for (long i : reqList) {
                        liveList.remove(i);
                    }
                    if (!liveList.isEmpty()) {
                        // A copy is passed because getGroupVoice clears liveList before adding the
                        // list; passing liveList itself would empty it and end the chain.
                        List<Long> list = new ArrayList<Long>();
                        list.addAll(liveList);
                        getGroupVoice(list);//获取群语音
                    } else {
                        // The final page comes from the cache, not from the reply, so it reflects
                        // both the saved batches and the reconciliation deletes; each item is
                        // tagged with the page name it is shown from.
                        List<AudioItem> audioList = voiceDao.queryVoices(group.getDevice().getSerialNum(), page, 15, AppApplication.loginUser.getUserId());
                        for (int i = 0; i < audioList.size(); i++) {
                            audioList.get(i).setFromPage("HwGroupVoiceListFragment");
                        }
                        Message msg = handler.obtainMessage();
                        msg.obj = audioList;
                        msg.what = 101;
                        msg.sendToTarget();
                    }
                } else {//不在群
                    if (groupVoiceInterface != null)
                        groupVoiceInterface.failed("你不在此群中");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 群语音
     *
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            // Every message re-reads the stored group to set isMyself, so the role reflects the
            // row after initGroup's update; this uses the group field, which must already be set.
            GroupInfo newGroup = GroupDao.getInstance(context).getGroup(group.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
            if (newGroup != null && newGroup.getRole() == 2) {//自己的群
                isMyself = 2;
            } else {
                isMyself = 1;
            }
            // 101 carries the voice list for groupVoiceInterface, and 103 only signals that
            // delGroupVoice's cache delete finished; other codes are ignored.
            switch (message.what) {
                case 101:// 群语音列表
                    if (groupVoiceInterface != null) {
                        if (groupVoiceInterface != null) {
                            groupVoiceInterface.success((List<AudioItem>) message.obj, lastReqTime, isMyself);
                        }
                    }
                    break;
                case 103:// 删除
                    if (voiceInterface != null) {
                        if (voiceInterface != null) {
                            voiceInterface.success();
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void failed(int status) {
        switch (status) {
            case 501://连接失败
                if (context != null)
                    if (groupVoiceInterface != null) {
                        groupVoiceInterface.failed(context.getString(R.string.connectFail));
                    }
                break;
            case 503://超时
                if (context != null)
                    if (groupVoiceInterface != null) {
                        groupVoiceInterface.failed(context.getString(R.string.overTime));
                    }
                break;
            case 504://发送失败
                if (context != null)
                    if (groupVoiceInterface != null) {
                        groupVoiceInterface.failed(context.getString(R.string.noNetwork));
                    }
                break;
            default:
                if (context != null)
                    if (groupVoiceInterface != null) {
                        groupVoiceInterface.failed(context.getString(R.string.connectFail));
                    }
                break;
        }
    }

    /**
     * Deletes one voice on the server and, if the server accepts, from the cache on a worker
     * thread. The callback is kept in a field because success is reported later through the
     * handler's message 103, while failures go straight to the given callback from the socket
     * callbacks.
     */
    public void delGroupVoice(final GroupInfo group, final AudioItem audio, final ResultCallback voiceInterface) {
        this.voiceInterface = voiceInterface;
        HwDeleteGroupVoiceReq req = new HwDeleteGroupVoiceReq.Builder()
                .serialNum(group.getDevice().getSerialNum())
                .voiceId(audio.getVoiceId())
                .userId(AppApplication.loginUser.getUserId())
                .appVoiceType(audio.getVoiceType()).build();
        SocketManager.getInstance(context).sendRequest(-267259870, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                voiceInterface.loading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    HwDeleteGroupVoiceResp deleteResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwDeleteGroupVoiceResp.class);
                    if (deleteResp.state == 200) {
                        //删除成功，本地删除
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                voiceDao.deleteVoice(audio.getVoiceId(), group.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
                                // Message 103 is sent only after the cache delete returns, so the
                                // caller's success follows the local removal.
                                handler.sendEmptyMessage(103);
                            }
                        }).start();
                    } else {
                        // A server refusal is reported with status 0 and the server's message,
                        // which keeps it apart from the 501/503/504 socket codes.
                        voiceInterface.failed(0, deleteResp.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int status) {
                // Starts empty, so that without a context failed still runs, with an empty
                // message.
                String statusMessage = "";
                switch (status) {
                    case 501://连接失败
                        if (context != null)
                            statusMessage = context.getString(R.string.connectFail);
                        break;
                    case 503://超时
                        if (context != null)
                            statusMessage = context.getString(R.string.overTime);
                        break;
                    case 504://发送失败
                        if (context != null)
                            statusMessage = context.getString(R.string.noNetwork);
                        break;
                    default:
                        if (context != null)
                            statusMessage = context.getString(R.string.connectFail);
                        break;
                }
                voiceInterface.failed(status, statusMessage);
            }
        });
    }

    /**
     * Deletes cached voices, members and discussions whose ids the server no longer lists. It then
     * flags the group as having new messages when the server lists a discussion that is not
     * cached. It runs on initGroup's worker thread and expects the group's id arrays to be set
     * from the reply already.
     */
    public void initIdArray(GroupInfo groupInfo) {
        //--------初始化群语音----------------
        List<Long> extraVoiceList = getExtraIds(groupInfo.getVoiceIds(), voiceDao.queryVoiceIds(groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId()));
        if (extraVoiceList != null && !extraVoiceList.isEmpty()) {
            for (Long voiceId : extraVoiceList) {
                voiceDao.deleteVoice(voiceId, groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
            }
        }

        //------初始化群成员-------------------
        MemberDao memberDao = MemberDao.getInstance(context);
        // Members are removed with one bulk call, while voices and discussions are deleted one id
        // at a time.
        List<Long> extraUserList = getExtraIds(groupInfo.getMemberIds(), memberDao.queryMemberIds(groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId()));
        if (extraUserList != null && !extraUserList.isEmpty()) {
            memberDao.deleteMembers(extraUserList, groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
        }

        //-------初始化群聊天-------------------
        ChatDao chatDao = ChatDao.getInstance(context);
        List<Long> extraChatList = groupInfo.getDiscussIds();
        // hasChatList is read before the deletes below and reused by the new-message check, so
        // that check compares against the cache as it was.
        List<Long> hasChatList = chatDao.queryDiscussIds(groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
        extraChatList = getExtraIds(extraChatList, hasChatList);
        if (extraChatList != null && !extraChatList.isEmpty()) {
            for (Long chatId : extraChatList) {
                chatDao.deleteDiscuss(chatId, groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
            }
        }

        //群聊天中有本地没有的记录，则设置为新消息状态
        if (isHasNewMessage(groupInfo.getDiscussIds(), hasChatList)) {
            // The flag is set both on the object and in the stored row; groupUptate later resets
            // the stored value to 0.
            groupInfo.setNewMessage(2);
            String[] GROUP_KEY = new String[]{"newMessage"};
            String[] GROUP_VALUE = new String[]{"2"};
            GroupDao.getInstance(context).updateGroup(GROUP_KEY, GROUP_VALUE, groupInfo.getDevice().getSerialNum(), AppApplication.loginUser.getUserId());
        }
    }

    /**
     * Returns true as soon as one server id is missing from the local list. Example: server [5, 6,
     * 7] and local [5, 6] give true, and an empty server list gives false.
     */
    boolean isHasNewMessage(List<Long> groupChatList, List<Long> hasChatList) {
        if (!groupChatList.isEmpty()) {
            for (long chatUserId : groupChatList) {
                if (!hasChatList.contains(chatUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the ids in smallList (the cached ids) that bigList (the server's ids) lacks, in
     * smallList's order; duplicates in smallList are returned as often as they occur. Example:
     * bigList [1, 2, 3] and smallList [2, 3, 4, 5] give [4, 5]. If bigList is null or empty,
     * smallList itself is returned, so the caller deletes every cached id.
     */
    private List<Long> getExtraIds(List<Long> bigList, List<Long> smallList) {
        List<Long> extraList = new ArrayList<Long>();
        if (bigList == null || bigList.isEmpty()) {
            return smallList;
        }
        // Only bigList's ids go into the map, the value 1 just marks presence, and lookups are
        // then constant time per cached id.
        Map<Long, Integer> map = new HashMap<Long, Integer>(bigList.size() + smallList.size());
        for (long i : bigList) {
            map.put(i, 1);
        }
        for (long j : smallList) {
            Integer temp = map.get(j);
            if (temp == null) {
                extraList.add(j);
            }
        }
        return extraList;
    }

    /**
     * 解析收到的群语音列表，并记录本次请求时间
     */
    private List<AudioItem> checkGroupVoice(MsgCmdVo msgCmdVo) {
        // Builds an AudioItem for each voice in the reply, tagged with the current group's id and
        // serial; on any exception the items built so far are still returned.
        List<AudioItem> list = new ArrayList<AudioItem>();
        try {
            if (msgCmdVo != null && msgCmdVo.getMsgType() == -267259886) {
                HwVoiceListResp voiceListResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVoiceListResp.class);
                if (voiceListResp.state == 200) {
                    if (voiceListResp.result != null) {
                        // Stores the reply's request time under hwgroup_voice for this serial,
                        // which getGroupVoiceList reads as lastReqTime on its next call; with
                        // several batches, the last batch's time is the one kept.
                        controllerDao.saveTime("hwgroup_voice", voiceListResp.result.thisReqTime, group.getDevice().getSerialNum());
                        for (HwVoiceListResp.ObjVoice voice : voiceListResp.result.objVoice) {
                            AudioItem item = new AudioItem();
                            item.setUserId(voice.userId);
                            item.setGroupId(group.getGroupId());
                            item.setSerialNum(group.getDevice().getSerialNum());
                            item.setNickname(voice.nickname);
                            item.setAvatar(AppConfig.getImageUrl(voice.avatar));
                            item.setLevel(voice.level);
                            item.setVoiceId(voice.voiceId);
                            item.setVoiceName(voice.voiceName);
                            item.setVoiceDesc(voice.voiceDesc);
                            item.setVoicePath(AppConfig.getVoiceUrl(voice.voicePath));
                            item.setVoiceLength(voice.voiceLength);
                            item.setVoiceSize(voice.voiceSize);
                            item.setVoiceType(voice.voiceType);
                            // Live status is copied only for type 2 and the order and free flags
                            // only for type 1; every other field is copied for all types.
                            if (item.getVoiceType() == 2) {
                                item.setLiveStatus(voice.liveStatus);
                            }

                            List<String> picList = new ArrayList<String>();
                            // A missing or empty picture list yields an empty list, never null,
                            // and each path goes through AppConfig.getImageUrl.
                            if (voice.voicePic != null && voice.voicePic.size() > 0) {
                                for (int i = 0; i < voice.voicePic.size(); i++) {
                                    picList.add(AppConfig.getImageUrl(voice.voicePic.get(i)));
                                }
                            }
                            item.setVoicePics(picList);
                            item.setPlayCount(voice.playCount);
                            item.setLikeCount(voice.likeCount);
                            item.setCommentCount(voice.commentCount);
                            item.setForwardCount(voice.forwardCount);
                            item.setLiked(voice.likeState);//是否已赞该语音
                            item.setPublic(voice.publicState);
                            item.setShareTime(voice.shareTime);

                            // The optional forward fields may be null in the reply; they default
                            // to 0 or empty text so the item never holds null there.
                            item.setForwardUserId(voice.forwardUserId == null ? 0 : voice.forwardUserId);
                            item.setForwardNickname(voice.forwardNickname == null ? "" : voice.forwardNickname);
                            item.setForwardAvatar(voice.forwardAvatar == null ? "" : AppConfig.getImageUrl(voice.forwardAvatar));
                            item.setForwardLevel(voice.forwardLevel == null ? 0 : voice.forwardLevel);
                            item.setForwardComment(voice.forwardComment == null ? "" : voice.forwardComment);
                            item.setDownloadStatus(voice.downloadStatus);
                            item.setCustom(voice.isCustom);
                            if (voice.voiceType == 1) {
                                item.setOrder(voice.isOrder);
                                item.setFree(voice.isFree);
                            }
                            list.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Polls for changes to group voices on all of the user's devices since the stored time. For
     * each device in the reply it saves the new time, deletes the removed voices and saves the
     * changed ones. The callback gets success(null, 0, 0) once per device, so a reply with no
     * devices gives no callback at all.
     */
    public void groupVoiceChg(final long userId, final PagedListCallback voiceInterface) {
        // The stored value must be a decimal long, or parseLong throws before the request is sent.
        this.updateTime = Long.parseLong(controllerDao.getTime("hwgroupvoice_update"));
        HwVoiceChgReq req = new HwVoiceChgReq.Builder()
                .lastUpdateTime(updateTime)
                .userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267259785, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267259785) {
                    try {
                        HwVoiceChgResp voiceChgResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVoiceChgResp.class);
                        if (voiceChgResp.state == 200) {
                            // The same reply time is saved under hwgroupvoice_update for every
                            // device in the reply.
                            updateTime = voiceChgResp.result.thisReqTime;
                            List<HwVoiceChgResp.ObjHw> objHwArray = voiceChgResp.result.objHw;
                            for (int i = 0; i < objHwArray.size(); i++) {
                                String serialNum = objHwArray.get(i).serialNum;
                                controllerDao.saveTime("hwgroupvoice_update", updateTime, serialNum);
                                //处理要删除的语音
                                if (objHwArray.get(i).objDelVoice.size() > 0) {
                                    List<HwVoiceChgResp.ObjDelVoice> objDelVoiceList = objHwArray.get(i).objDelVoice;
                                    for (int m = 0; m < objHwArray.get(i).objDelVoice.size(); m++) {
                                        voiceDao.deleteVoice(objDelVoiceList.get(m).voiceId, serialNum, userId);
                                    }
                                }
                                //处理要更新的设备群组语音
                                List<HwVoiceChgResp.ObjVoice> objVoiceList = objHwArray.get(i).objVoice;
                                if (objHwArray.get(i).objVoice.size() > 0) {
                                    List<AudioItem> audioItemList = new ArrayList<AudioItem>();
                                    for (HwVoiceChgResp.ObjVoice voice : objVoiceList) {
                                        // Unlike checkGroupVoice, items here get only the serial
                                        // and no group id; the type rules for order, free and live
                                        // status are the same.
                                        AudioItem audioItem = new AudioItem();
                                        audioItem.setUserId(voice.userId);
                                        audioItem.setSerialNum(serialNum);
                                        audioItem.setNickname(voice.nickname);
                                        audioItem.setAvatar(AppConfig.getImageUrl(voice.avatar));
                                        audioItem.setLevel(voice.level);
                                        audioItem.setVoiceId(voice.voiceId);
                                        audioItem.setVoiceName(voice.voiceName);
                                        audioItem.setVoiceDesc(voice.voiceDesc);
                                        audioItem.setVoicePath(AppConfig.getVoiceUrl(voice.voicePath));
                                        audioItem.setVoiceLength(voice.voiceLength);
                                        audioItem.setVoiceSize(voice.voiceSize);
                                        audioItem.setVoiceType(voice.voiceType);
                                        if (audioItem.getVoiceType() == 1) {
                                            audioItem.setOrder(voice.isOrder);
                                            audioItem.setFree(voice.isFree);
                                        }
                                        if (audioItem.getVoiceType() == 2) {
                                            audioItem.setLiveStatus(voice.liveStatus);
                                        }
                                        List<String> picList = new ArrayList<String>();
                                        if (voice.voicePic != null && voice.voicePic.size() > 0) {
                                            for (int j = 0; j < voice.voicePic.size(); j++) {
                                                picList.add(AppConfig.getImageUrl(voice.voicePic.get(j)));
                                            }
                                        }
                                        audioItem.setVoicePics(picList);
                                        audioItem.setPlayCount(voice.playCount);
                                        audioItem.setLikeCount(voice.likeCount);
                                        audioItem.setCommentCount(voice.commentCount);
                                        audioItem.setForwardCount(voice.forwardCount);
                                        audioItem.setLiked(voice.likeState);//是否已赞该语音
                                        audioItem.setPublic(voice.publicState);
                                        audioItem.setShareTime(voice.shareTime);

                                        audioItem.setForwardUserId(voice.forwardUserId == null ? 0 : voice.forwardUserId);
                                        audioItem.setForwardNickname(voice.forwardNickname == null ? "" : voice.forwardNickname);
                                        audioItem.setForwardAvatar(voice.forwardAvatar == null ? "" : AppConfig.getImageUrl(voice.forwardAvatar));
                                        audioItem.setForwardLevel(voice.forwardLevel == null ? 0 : voice.forwardLevel);
                                        audioItem.setForwardComment(voice.forwardComment == null ? "" : voice.forwardComment);
                                        audioItem.setDownloadStatus(voice.downloadStatus);
                                        audioItem.setCustom(voice.isCustom);
                                        audioItemList.add(audioItem);
                                    }
                                    if (audioItemList != null && audioItemList.size() > 0)
                                        voiceDao.saveVoices(audioItemList, serialNum, userId);
                                }

                                // Called inside the device loop, so the callback fires after each
                                // device's changes are stored.
                                if (voiceInterface != null) {
                                    voiceInterface.success(null, 0, 0);
                                }
                            }
                        }

                        // Runs after the loop whether or not the state was 200, but is skipped
                        // when an exception reaches the catch.
                        HrrdwareIncClear(1, userId);
                    } catch (Exception e) {
                        // Any exception while parsing or storing ends with failed and an empty
                        // message, and devices already stored stay stored.
                        if (voiceInterface != null) {
                            voiceInterface.failed("");
                        }
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                if (voiceInterface != null) {
                    voiceInterface.failed("");
                }
            }
        });

    }

    /**
     * Fetches new group voices on all of the user's devices. For each device with at least one
     * voice, it saves them, notifies the callback and sets that group's newMessage flag to 2.
     */
    public void groupVoiceNew(final long userId, final PagedListCallback voiceInterface) {
        HwVoiceNewReq req = new HwVoiceNewReq.Builder()
                .userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267259784, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267259784) {
                    try {
                        HwVoiceNewResp voiceNewResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVoiceNewResp.class);
                        // updateTime takes the reply time but, unlike in groupVoiceChg, nothing is
                        // written to the store here.
                        updateTime = voiceNewResp.result.thisReqTime;
                        List<HwVoiceNewResp.ObjHw> objHwArray = voiceNewResp.result.objHw;
                        for (int i = 0; i < objHwArray.size(); i++) {
                            List<HwVoiceNewResp.ObjVoice> list = objHwArray.get(i).objVoice;
                            String serialNum = objHwArray.get(i).serialNum;

                            if (objHwArray.get(i).objVoice.size() > 0) {
                                List<AudioItem> audioItemList = new ArrayList<AudioItem>();
                                for (HwVoiceNewResp.ObjVoice voice : list) {
                                    AudioItem audioItem = new AudioItem();
                                    audioItem.setUserId(voice.userId);
                                    audioItem.setSerialNum(serialNum);
                                    audioItem.setNickname(voice.nickname);
                                    audioItem.setAvatar(AppConfig.getImageUrl(voice.avatar));
                                    audioItem.setLevel(voice.level);
                                    audioItem.setVoiceId(voice.voiceId);
                                    audioItem.setVoiceName(voice.voiceName);
                                    audioItem.setVoiceDesc(voice.voiceDesc);
                                    audioItem.setVoicePath(AppConfig.getVoiceUrl(voice.voicePath));
                                    audioItem.setVoiceLength(voice.voiceLength);
                                    audioItem.setVoiceSize(voice.voiceSize);
                                    audioItem.setVoiceType(voice.voiceType);
                                    if (audioItem.getVoiceType() == 1) {
                                        audioItem.setOrder(voice.isOrder);
                                        audioItem.setFree(voice.isFree);
                                    }
                                    if (audioItem.getVoiceType() == 2) {
                                        audioItem.setLiveStatus(voice.liveStatus);
                                    }
                                    List<String> picList = new ArrayList<String>();
                                    if (voice.voicePic != null && voice.voicePic.size() > 0) {
                                        for (int j = 0; j < voice.voicePic.size(); j++) {
                                            picList.add(AppConfig.getImageUrl(voice.voicePic.get(j)));
                                        }
                                    }
                                    audioItem.setVoicePics(picList);
                                    audioItem.setPlayCount(voice.playCount);
                                    audioItem.setLikeCount(voice.likeCount);
                                    audioItem.setCommentCount(voice.commentCount);
                                    audioItem.setForwardCount(voice.forwardCount);
                                    audioItem.setLiked(voice.likeState);//是否已赞该语音
                                    audioItem.setPublic(voice.publicState);
                                    audioItem.setShareTime(voice.shareTime);

                                    audioItem.setForwardUserId(voice.forwardUserId == null ? 0 : voice.forwardUserId);
                                    audioItem.setForwardNickname(voice.forwardNickname == null ? "" : voice.forwardNickname);
                                    audioItem.setForwardAvatar(voice.forwardAvatar == null ? "" : AppConfig.getImageUrl(voice.forwardAvatar));
                                    audioItem.setForwardLevel(voice.forwardLevel == null ? 0 : voice.forwardLevel);
                                    audioItem.setForwardComment(voice.forwardComment == null ? "" : voice.forwardComment);
                                    audioItem.setDownloadStatus(voice.downloadStatus);
                                    audioItem.setCustom(voice.isCustom);
                                    audioItemList.add(audioItem);
                                }
                                if (audioItemList != null && audioItemList.size() > 0)
                                    voiceDao.saveVoices(audioItemList, serialNum, userId);
                                // The callback runs before the group row gets newMessage 2 just
                                // below.
                                if (voiceInterface != null) {
                                    voiceInterface.success(null, 0, 0);
                                }
                                String[] GROUP_KEY = new String[]{"newMessage"};
                                String[] GROUP_VALUE = new String[]{"2"};
                                hwGroupDao.updateGroup(GROUP_KEY, GROUP_VALUE, serialNum, userId);
                            }
                        }
                    } catch (Exception e) {
                        if (voiceInterface != null) {
                            voiceInterface.failed("");
                        }
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                if (voiceInterface != null) {
                    voiceInterface.failed("");
                }
            }
        });

    }

    /**
     * groupVoiceChg passes clear type 1 together with its own user id.
     */
    private void HrrdwareIncClear(int queryType, long userId) {
        // 只构建清除请求，并不发送
        HwIncClearReq incReq = new HwIncClearReq.Builder()
                .clearType(queryType)
                .userId(userId).build();
    }

    /**
     * 进群后取消群消息提示
     *
     * @param serialNum
     */
    public void groupUptate(String serialNum) {
        // Sets newMessage back to 0 for this serial and the user captured at construction, undoing
        // the 2 set by initIdArray and groupVoiceNew.
        String[] GROUP_KEY = new String[]{"newMessage"};
        String[] GROUP_VALUE = new String[]{"0"};
        hwGroupDao.updateGroup(GROUP_KEY, GROUP_VALUE, serialNum, userId);
    }
}
