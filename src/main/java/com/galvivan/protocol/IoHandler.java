/*
 * Receives decoded MsgCmdVo frames from an Apache MINA session and passes them to an Android
 * Handler, so that all dispatch runs on one looper thread. Frames whose session "uid" attribute is
 * not the same object as the current MinaManager session's are dropped. Replies with a positive sn
 * go to callbacks registered through getCallBackResult, or wait in earlyReplies until their
 * callback registers; frames with an sn of zero or less are treated as server pushes. Each push
 * passes in turn through doOnPushMessage, alterOwnerPush and DeviceListChange and is then posted
 * whole on EventBus, so one message type can be handled in several places. Push handlers parse
 * payloads with the shared Wire instance, write to DAOs, static screen state and AppConfig flags,
 * and post RefreshEvent names for screens to reload.
 */
package com.galvivan.protocol;

import Jjd.messagePush.vo.account.resp.SignAnonymousResp;
import Jjd.messagePush.vo.common.push.AcpFriendPush;
import Jjd.messagePush.vo.common.push.GroupMsgPush;
import Jjd.messagePush.vo.common.push.NewsNotifPush;
import Jjd.messagePush.vo.common.push.RadioNotifPush;
import Jjd.messagePush.vo.common.push.ReqFriendPush;
import Jjd.messagePush.vo.common.push.SysNotifPush;
import Jjd.messagePush.vo.common.req.DeleteManyNotifReq;
import Jjd.messagePush.vo.common.resp.DeleteManyNotifResp;
import Jjd.messagePush.vo.group.push.ReqGroupPush;
import Jjd.messagePush.vo.hardware.push.AlterMasterToNewPush;
import Jjd.messagePush.vo.hardware.push.HwPermissionPush;
import Jjd.messagePush.vo.hardware.push.HwPowerStatusPush;
import Jjd.messagePush.vo.hardware.push.HwStatusToAppPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceListChangePush;
import Jjd.messagePush.vo.payservice.push.PayAlbumCompletePush;
import Jjd.messagePush.vo.payservice.push.TopUpCompletePush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.greenrobot.event.EventBus;
import com.squareup.wire.Wire;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.ContactItem;
import com.galvivan.bean.DeviceDownloadEvent;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.FollowedUser;
import com.galvivan.entity.FriendRecord;
import com.galvivan.entity.MessageItem;
import com.galvivan.entity.NoticeItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.activities.device.VideoMonitorActivity;
import com.galvivan.activities.device.avchat.activity.AVChatActivity;
import com.galvivan.activities.device.group.HwGroupDiscussActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.dao.ChatDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.ContactGroupDao;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.FriendExtraDao;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.GroupJoinDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.db.NoticeDao;
import com.galvivan.db.RadioDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.GetDeviceLocalInfoModel;
import com.galvivan.presenters.device.GetDeviceStateInterface;
import com.galvivan.presenters.device.GetDeviceStatePresenter;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.notification.NotificationHelper;
import com.galvivan.util.notification.NotificationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Used as a process-wide singleton through getInstance; the constructor is protected, so other
 * code here never builds a second copy.
 */
public class IoHandler extends IoHandlerAdapter {
    /**
     * Created eagerly when the class initializes, which also builds the handler field below on
     * that same thread.
     */
    private static IoHandler myClinetIoHandler = new IoHandler();
    /**
     * Set only from a successful anonymous sign-in reply; the same object is stored as the session
     * "uid" attribute that messageReceived and sessionClosed compare by identity.
     */
    public static UUID uuid;
    /**
     * Set to true each time messageReceived accepts a frame and to false in exceptionCaught;
     * nothing else in this class writes it.
     */
    public static boolean isSocket;
    /**
     * Shared between the two phases of DeviceListChange: phase one creates it with status 1, and
     * phase two sets status 2 on the same object and posts it again.
     */
    private DeviceDownloadEvent deviceListState;
    /**
     * Kept as a field rather than a local so that the device-list callback in alterOwnerPush can
     * read it; that callback reads whatever value the field holds when it runs.
     */
    private String pushSerialNum;
    /**
     * Created only by getInstance, so getInstance must have run at least once before the first
     * frame arrives; the handler and every push parser read this field directly.
     */
    public Wire wire;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor, here
     * the thread that initialized the class. handleMessage, the inline push cases, the toast and
     * the delayed radio refresh all run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // messageReceived is the only sender to this handler, and it always puts the MsgCmdVo
            // in obj.
            MsgCmdVo vo = (MsgCmdVo) msg.obj;
            if (vo.getRespCode() == 200) {// 消息的返回码是200时 执行下面代码
                // Runs for every 200 frame, reply or push alike, before any type-specific
                // handling.
                updateFlags(vo);// 将更新标识存入数据库里
                // For this type the payload is parsed as SignAnonymousResp. A null isSucceed
                // counts as failure, and in that case uuid and the session attribute keep their
                // old values.
                if (vo.getMsgType() == -268308458) {// 判断类型是否为未登录连接 需要进行唯一标识的赋值
                    SignAnonymousResp anonymousResp;
                    try {
                        anonymousResp = wire.parseFrom(vo.getMsg(), SignAnonymousResp.class);
                        if (anonymousResp.isSucceed != null && anonymousResp.isSucceed) {
                            uuid = UUID.fromString(anonymousResp.uuid);
                            MinaManager.session.setAttribute("uid", uuid);
                        }
                        // A callback registered under an sn of zero or less gets success here but
                        // stays in interfaceMap. Because its sn is not positive, the same frame
                        // then also takes the push branch below.
                        if (vo.getSn() <= 0 && interfaceMap.get(vo.getSn()) != null) {
                            interfaceMap.get(vo.getSn()).success(vo);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 应答成功，通知各自模块刷新数据
                if (vo.getSn() > 0) {
                    if (interfaceMap.get(vo.getSn()) != null) {
                        interfaceMap.get(vo.getSn()).success(vo);
                        // Removing the entry makes each callback fire once; a later frame with the
                        // same sn finds no callback and is parked in earlyReplies instead.
                        interfaceMap.remove(vo.getSn());
                        // After a successful reply of this one type, a Runnable posted to the same
                        // handler runs 1000 ms later on the same thread, raises the radio flag and
                        // asks both main screens to refresh.
                        if (vo.getMsgType() == -268111863) {// 延时一秒刷新Radio提示
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.newRadioFlag = 1;
                                    EventBus.getDefault().post(new RefreshEvent("MainPage_NewsFragment"));
                                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                                }
                            }, 1000);
                        }
                    } else {
                        // The reply came before getCallBackResult registered its sn. For example,
                        // a reply with sn 7 is stored here, and a later getCallBackResult(7, cb)
                        // delivers it at once. A second reply with the same sn replaces the first.
                        earlyReplies.put(vo.getSn(), vo);
                    }
                } else {// 服务器推送消息
                    // Order matters: doOnPushMessage runs first, so for a device status push
                    // DeviceStateUtil is already updated before DeviceListChange rebuilds the
                    // playlist. Every push, handled or not, is finally posted whole on EventBus.
                    doOnPushMessage(vo);
                    alterOwnerPush(vo);// 分为权限推送，和转主人推送
                    DeviceListChange(vo);
                    EventBus.getDefault().post(vo);// 将数据抛出发送消息的界面进行显示
                }
            } else {// 失败通知各个界面刷新
                // Failure delivery does not check the sign of sn; any registered callback gets
                // failed with the response code and is removed.
                if (interfaceMap.get(vo.getSn()) != null) {
                    interfaceMap.get(vo.getSn()).failed(vo.getSn(), vo.getRespCode());
                    interfaceMap.remove(vo.getSn());
                } else if (vo.getSn() > 0) {
                    // Failed replies are parked just like successful ones, and getCallBackResult
                    // later routes them to failed by their respCode. A failure with an sn of zero
                    // or less and no callback is dropped.
                    earlyReplies.put(vo.getSn(), vo);
                }
            }
        }

    };
    /**
     * Set in phase one of DeviceListChange and cleared by the first device status push that
     * follows; it is what makes phase two run.
     */
    private boolean isChangeList = false;
    /**
     * Each group-chat notification uses code++ as its id, so successive notifications never reuse
     * an id. After Integer.MAX_VALUE the int wraps to negative values.
     */
    private int code = 0;

    protected IoHandler() {
    }

    /**
     * Returns the one shared instance and, on every call, makes sure wire exists.
     */
    public static IoHandler getInstance() {
        if (myClinetIoHandler == null) {
            myClinetIoHandler = new IoHandler();
        }
        myClinetIoHandler.createWire();
        return myClinetIoHandler;
    }

    /**
     * Idempotent: a Wire is built only on the first call and reused afterwards.
     */
    private void createWire() {
        if (wire == null) {
            wire = new Wire();
        }
    }

    /**
     * Callbacks keyed by request sn. Entries are removed once a reply for a positive sn is
     * delivered.
     */
    private Map<Integer, OnIoHandlerCallBackInterface> interfaceMap = new HashMap<>();

    /** Replies that came before their request's write was confirmed, kept until its callback registers. */
    private Map<Integer, MsgCmdVo> earlyReplies = new HashMap<>();

    /**
     * Registers the callback and always calls loading first. If a reply for this sn arrived
     * earlier, it is delivered on the caller's thread at once: success for 200, otherwise failed
     * with the stored code.
     */
    public void getCallBackResult(int sn, OnIoHandlerCallBackInterface callBackInterface) {
        interfaceMap.put(sn, callBackInterface);
        callBackInterface.loading();
        // remove both fetches and discards the parked reply, so it is delivered at most once.
        // Removing the registration right after keeps a duplicate reply from reaching the callback
        // again.
        MsgCmdVo early = earlyReplies.remove(sn);
        if (early != null) {
            interfaceMap.remove(sn);
            if (early.getRespCode() == 200) {
                callBackInterface.success(early);
            } else {
                callBackInterface.failed(sn, early.getRespCode());
            }
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // == compares the attribute objects by identity, and two absent attributes also match
        // because null == null. A close event from any other session leaves the current connection
        // alone.
        if (session.getAttribute("uid") == MinaManager.session.getAttribute("uid")) {
            MinaManager.breakConnect();
        }
        super.sessionClosed(session);
        // Runs after every close, including closes of stale sessions. If a device is selected on
        // the home page, its local state is reloaded; the last argument is 1 while
        // VideoMonitorActivity is active and 0 otherwise, and the result callback does nothing.
        if (HomePageActivity.serialNum != null) {
            GetDeviceLocalInfoModel localInfoModel = new GetDeviceLocalInfoModel(AppApplication.context, new GetDeviceLocalInfoModel.LoadDeviceLocalInfo() {
                @Override
                public void requestState(Long currentStatus, String msg) {

                }
            });
            localInfoModel.loadDeviceLocalState(HomePageActivity.serialNum, AppApplication.accountInfo.getUserId(), VideoMonitorActivity.isActive ? 1L : 0L);
        }
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);

    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        super.sessionIdle(session, status);
    }

    @Override
    public void sessionOpened(IoSession session) {

    }

    // 把更新标识存入数据库
    private void updateFlags(MsgCmdVo vo) {
        // Flags are merged only for a logged-in account with a non-zero user id; otherwise the
        // frame's updFlags are ignored.
        if (AppConfig.isLogin && AppApplication.accountInfo.getUserId() != 0) {
            int updFlags = vo.getUpdFlags();
            Log.d("IoHandler", "插入数据库成功" + updFlags);
            AccountDao accountDao = AccountDao.getInstance(AppApplication.context);
            // The stored flags are ORed with the frame's, so bits only accumulate here. For
            // example, stored 5 (binary 101) with updFlags 2 (binary 010) gives 7; nothing in this
            // method clears a bit.
            int flags = accountDao.getAccount().getFlags();
            flags |= updFlags;
            String[] fields = {"updateFlags"};
            String[] contents = {"" + flags};
            // The merged int is written back as a string into the account's updateFlags column.
            accountDao.updateFields("" + AppApplication.accountInfo.getUserId(), fields, contents);
        }
    }

    /**
     * Works in two phases across separate pushes. A voice-list change push for the device shown on
     * the home page posts a status-1 DeviceDownloadEvent and requests the device state. The next
     * device status push then rebuilds the player playlist and the current item, and posts the
     * same event with status 2.
     */
    private void DeviceListChange(final MsgCmdVo vo) {
        if (vo.getMsgType() == -267259802) {// 设备声音列表变化推送
            try {
                HwVoiceListChangePush changePush = getInstance().wire.parseFrom(vo.getMsg(), HwVoiceListChangePush.class);
                Long relType = changePush.relType;
                String serialNum = changePush.serialNum;
                Log.d("IoHandler", serialNum + ":" + HomePageActivity.serialNum);
                // Changes for any device other than the one open on HomePageActivity are ignored
                // before the flag is set, so phase two does not run for them.
                if (!serialNum.equals(HomePageActivity.serialNum)) {
                    return;
                }
                // A new event object is created for each accepted list change; phase two mutates
                // this same instance.
                deviceListState = new DeviceDownloadEvent();
                deviceListState.setRelType(relType);
                deviceListState.setStatus(1);
                deviceListState.setSerialNum(serialNum);
                GetDeviceLocalInfoModel localInfoModel = new GetDeviceLocalInfoModel(AppApplication.context, new GetDeviceLocalInfoModel.LoadDeviceLocalInfo() {
                    @Override
                    public void requestState(Long currentStatus, String msg) {

                    }
                });
                // The status-1 event goes out and isChangeList is set before loadDeviceLocalState
                // is called.
                EventBus.getDefault().post(deviceListState);
                isChangeList = true;
                localInfoModel.loadDeviceLocalState(HomePageActivity.serialNum, AppApplication.accountInfo.getUserId(), VideoMonitorActivity.isActive ? 1L : 0L);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs only while a list change is pending. The flag is cleared before the serial check,
        // so the first status push ends the wait whichever device it is for. Status pushes
        // arriving with no change pending are handled only by doOnPushMessage.
        if (vo.getMsgType() == -267259867 && isChangeList) {// 列表变化后的设备状态推送
            isChangeList = false;
            HwStatusToAppPush push = null;
            try {
                push = getInstance().wire.parseFrom(vo.getMsg(), HwStatusToAppPush.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            List<HwStatusToAppPush.ObjVoice> objVoices = push.objVoice;
            String serial = push.serialNum;
            if (!serial.equals(HomePageActivity.serialNum)) {
                return;
            }
            long id = push.voiceId;
            ArrayList<AudioItem> audioItems = new ArrayList<>();
            for (HwStatusToAppPush.ObjVoice objVoice : objVoices) {
                AudioItem item = new AudioItem();
                Long voiceId = objVoice.voiceId;
                item.setVoiceId(voiceId);
                // A downloadStatus of 2 is kept; any other value, including null, is stored as 1.
                if (objVoice.downloadStatus != null && objVoice.downloadStatus == 2) {
                    item.setDownloadStatus(2L);
                } else {
                    item.setDownloadStatus(1L);
                }
                item.setVoiceLength(objVoice.voiceLength);
                item.setVoiceName(objVoice.voiceName);
                List<String> pics = objVoice.voicePic;
                // Only the first picture URL is kept; a null or empty list leaves the item's
                // picture unset.
                if (pics != null && !pics.isEmpty()) {
                    item.setVoicePic(objVoice.voicePic.get(0));
                }
                // voiceId is a Long and id is boxed for equals, so the comparison is by value. The
                // matching item becomes AppConfig.currentAudio, relType goes through its decimal
                // string (3L becomes "3", then 3), and isPlaying is true only when status is 1.
                if (voiceId.equals(id)) {
                    AppConfig.currentAudio = item;
                    AppConfig.currentAudio.setRelType(Integer.parseInt("" + push.relType));
                    if (push.status == 1) {
                        AppConfig.isPlaying = true;
                    } else {
                        AppConfig.isPlaying = false;
                    }
                }
                audioItems.add(item);
            }
            // An empty list clears the current item and the playing flag. A non-empty list with no
            // matching voiceId leaves currentAudio as it was.
            if (audioItems.isEmpty()) {
                AppConfig.currentAudio = null;
                AppConfig.isPlaying = false;
            }
            // Static fields read by the device player view; they are replaced wholesale, not
            // merged.
            DevicePlayerViewLinearLayout.playList = audioItems;
            DevicePlayerViewLinearLayout.relId = push.relId;
            // Subscribers still holding the status-1 event object will see its status change to 2,
            // because the same instance is reused.
            deviceListState.setStatus(2);
            EventBus.getDefault().post(deviceListState);
        }

    }

    /**
     * Handles two hardware pushes: an owner-transfer push that makes this account the master, and
     * a permission push that updates the monitor, talk and play permissions of the current device.
     */
    private void alterOwnerPush(MsgCmdVo vo) {
        if (vo.getMsgType() == -267259819) {// 转主人推送
            try {
                AlterMasterToNewPush masterToNewPush = getInstance().wire.parseFrom(vo.getMsg(), AlterMasterToNewPush.class);
                pushSerialNum = masterToNewPush.serialNum;

                // Records the transfer as a true boolean keyed by serial number in the
                // "AlterOwner" preferences file; commit writes synchronously on this thread.
                AppApplication.context.getSharedPreferences("AlterOwner", Context.MODE_PRIVATE)
                        .edit().putBoolean(pushSerialNum, true).commit();

                // Rewrites masterId, masterName and masterAvatar to the current account's values
                // for group rows of that serial.
                GroupDao.getInstance(AppApplication.context).updateMaster(new String[]{"masterId", "masterName", "masterAvatar"}, new String[]{AppApplication.accountInfo.getUserId() + "", AppApplication.accountInfo.getNickname(), AppApplication.accountInfo.getAvatar()}, pushSerialNum, AppApplication.accountInfo.getUserId());
                GetDeviceStatePresenter presenter = new GetDeviceStatePresenter(AppApplication.context);
                // Reloads the device list. Each returned DeviceInfo replaces any entry with the
                // same serial in AppApplication.deviceMap, and then the transferred device's entry
                // is looked up.
                presenter.initDeviceListInfo(new GetDeviceStateInterface() {
                    @Override
                    public void getDeviceListInfo(List<DeviceInfo> infos) {
                        Map<String, DeviceInfo> deviceMap = AppApplication.deviceMap;
                        for (int i = 0; i < infos.size(); i++) {
                            deviceMap.put(infos.get(i).getSerialNum(), infos.get(i));
                        }
                        DeviceInfo deviceInfo = deviceMap.get(pushSerialNum);
                        // HomePageActivity.masterId is refreshed only when it is already non-zero;
                        // a zero value is left unchanged.
                        if (HomePageActivity.masterId != 0) {
                            HomePageActivity.masterId = deviceInfo.getMasterId();
                        }
                    }

                    @Override
                    public void failed(int errCode) {

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (vo.getMsgType() == -267259803) {// 权限推送
            try {
                HwPermissionPush permissionPush = getInstance().wire.parseFrom(vo.getMsg(), HwPermissionPush.class);
                String serialNum = permissionPush.serialNum;
                // Permissions are applied only when the push is for the device currently open on
                // the home page; pushes for other devices change nothing, not even deviceMap.
                if (serialNum.equals(HomePageActivity.serialNum)) {
                    // Each permission goes through its decimal string to become an int; for
                    // example, 1L becomes "1", then 1.
                    HomePageActivity.monitorPermis = Integer.parseInt("" + permissionPush.monitorPermis);
                    HomePageActivity.talkPermis = Integer.parseInt("" + permissionPush.talkPermis);
                    HomePageActivity.playPermis = Integer.parseInt("" + permissionPush.playPermis);
                    Map<String, DeviceInfo> deviceInfoMap = AppApplication.deviceMap;
                    // Putting a value back under an existing key during entrySet iteration does
                    // not change the map's structure, so the loop does not hit
                    // ConcurrentModificationException.
                    for (Map.Entry<String, DeviceInfo> entry : deviceInfoMap.entrySet()) {
                        String key = entry.getKey();
                        if (serialNum.equals(key)) {
                            DeviceInfo info = entry.getValue();
                            info.setMonitorPermis(Integer.parseInt("" + permissionPush.monitorPermis));
                            info.setTalkPermis(Integer.parseInt("" + permissionPush.talkPermis));
                            info.setPlayPermis(Integer.parseInt("" + permissionPush.playPermis));
                            deviceInfoMap.put(key, info);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames pass only when the session's "uid" attribute is the same object as the current
     * MinaManager session's; anything else, including a null message, is only logged. Accepted
     * frames are handed to the handler, so all processing runs on its thread.
     */
    @Override
    public void messageReceived(IoSession session, Object message) {
        if (message != null && session.getAttribute("uid") == MinaManager.session.getAttribute("uid")) {
            LogUtil.log("返回成功" + Integer.toHexString(((MsgCmdVo) message).getMsgType()) + "======");
            isSocket = true;
            Message msg = new Message();
            msg.obj = message;
            handler.sendMessage(msg);
        } else {
            LogUtil.log("返回成功" + session.getAttribute("uid") + "===============" + MinaManager.session.getAttribute("uid"));
        }

    }

    private void doOnPushMessage(final MsgCmdVo vo) {
        // handleMessage has already read vo's fields, so on that path this guard never triggers.
        if (vo == null)// 返回消息为空直接退出
        {
            return;
        }
        // Made final so the worker Runnables below can capture it. The preference keys written are
        // "friend_request" and "mine_notice".
        final ConfigStore configStore = ConfigStore.getInstance(AppApplication.context);
        switch (vo.getMsgType())// 用switch实现消息的类型判断 有几件就实现几项
        {
            // The five cases that start a Thread do their parsing and database work off the
            // handler thread, and post EventBus events from that worker. The other cases run
            // inline on the handler thread.
            case -267784188:// 好友请求推送
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReqFriendPush friendPush = wire.parseFrom(vo.getMsg(), ReqFriendPush.class);
                            // push接受的字节序转换成服务器相应的对象
                            LogUtil.log("拉取好友请求成功==2" + friendPush, new Object[0]);// 走到logger为了跟踪

                            // 联系人数据库添加一个请求朋友的记录
                            FriendExtraDao extraDao = new FriendExtraDao(AppApplication.context);
                            // 判断在好友申请表里面是否存在当前的用户
                            if (!extraDao.exists(friendPush.fromUserId + "", AppApplication.accountInfo.getUserId() + "") || extraDao.getCount(friendPush.fromUserId + "", "" + AppApplication.accountInfo.getUserId()) == 1)
                            {
                                // 未读联系人列表加1
                                AppConfig.newFriendCount++;// 小红点提示
                                // 未读消息数量加1
                                AppConfig.badgeCount++;
                                // Reached only when no request row from this sender exists or
                                // exactly one does. Otherwise the request is still stored below,
                                // but the friend and badge counters are not raised.
                                ShortcutBadger.applyCount(AppApplication.context,
                                        AppConfig.badgeCount);// 外部包实现的桌面小气泡
                            }

                            List<MessageItem> messageItems = new ArrayList<MessageItem>();
                            // 得到一个消息实体类
                            MessageItem messageItem = new MessageItem();
                            // 头像
                            messageItem.setAvatar(AppConfig
                                    .processAvatar(friendPush.fromAvatar));
                            // 得到朋友的等级
                            messageItem.setLever(friendPush.fromLever.intValue());
                            // 得到朋友的昵称
                            messageItem.setNickname(friendPush.fromNickname);
                            // 消息发送人的id
                            messageItem.setFromUserId(friendPush.fromUserId);
                            // New requests are stored with status 0; an add-friend system notice
                            // later sets the matching row's status to 1.
                            messageItem.setStatus(0);
                            // 发送朋友申请过来的文字信息
                            messageItem.setMsg(friendPush.msg);

                            // 存储朋友请求的时间
                            configStore
                                    .putValue("friend_request",
                                            friendPush.reqTime.intValue());

                            // reqTime is narrowed with intValue and used as the request time, the
                            // creation time and the stored "friend_request" value.
                            messageItem.setReqTime(friendPush.reqTime.intValue());
                            // 自己的id
                            messageItem.setToUserId(AppApplication.accountInfo.getUserId());
                            // 创建时间
                            messageItem.setCreateTime(friendPush.reqTime.intValue());
                            // 自己的id
                            messageItem.setUserId(AppApplication.accountInfo.getUserId());

                            messageItems.add(messageItem);
                            // 将好友申请的消息插入到数据库中。
                            extraDao.insertAll(messageItems);

                            // updateTime runs after the insert with the same request time.
                            extraDao.updateTime(friendPush.reqTime.intValue());
                            // 通知MainPage_NewsFragment刷新
                            EventBus.getDefault().post(
                                    new RefreshEvent("MainPage_NewsFragment"));
                            // 通知MainPagerActivity刷新
                            EventBus.getDefault().post(
                                    new RefreshEvent("MainPagerActivity"));
                            // 将消息发送给页面
                            EventBus.getDefault().post(
                                    messageItems);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            // The accepting user is stored with friendState 2, the same value an add-friend system
            // notice writes.
            case -267784187:// 自己的朋友请求被同意后同意方推送
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AcpFriendPush acpFriendPush = wire.parseFrom(vo.getMsg(), AcpFriendPush.class);
                            FriendDao friendDao = new FriendDao(AppApplication.context);
                            FriendRecord friendRecord = new FriendRecord();
                            friendRecord.setAcpUserId(acpFriendPush.acpUserId);
                            friendRecord.setNickname(acpFriendPush.acpNickname);
                            friendRecord.setAcpTime(acpFriendPush.acpTime.intValue());
                            friendRecord.setFriendState(2L);
                            friendRecord.setUserId(AppApplication.accountInfo.getUserId());
                            friendDao.insert(friendRecord);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case -267784185:// 后台推送过的消息
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            NewsNotifPush newsNotifPush = wire.parseFrom(vo.getMsg(), NewsNotifPush.class);

                            // Notices without a sender nickname are dropped entirely: no row is
                            // written, no flag is raised and no delete request is sent.
                            if (newsNotifPush.fromNickname == null
                                    || newsNotifPush.fromNickname.length() == 0) {
                                return;
                            }
                            NoticeDao noticeDao = NoticeDao
                                    .getInstance(AppApplication.context);

                            ContactItem item = new ContactItem();
                            item.setUserId(AppApplication.accountInfo.getUserId());
                            item.setCreateTime(newsNotifPush.createTime);

                            // The notice's createTime is kept under "mine_notice" in ConfigStore.
                            configStore.putValue("mine_notice",
                                    newsNotifPush.createTime);
                            item.setNickname(newsNotifPush.fromNickname);
                            item.setFromUserId(newsNotifPush.fromUserId);
                            item.setNoticeId(newsNotifPush.noticeId);
                            item.setNoticeType(newsNotifPush.noticeType);
                            item.setRelId(newsNotifPush.relId);
                            item.setToUserId(newsNotifPush.toUserId);
                            item.setVoiceId(newsNotifPush.voiceId);
                            item.setReadFlag(0);
                            item.setContent(newsNotifPush.content);

                            List<ContactItem> items = new ArrayList<ContactItem>();
                            items.add(item);

                            noticeDao.insertAll(items);
                            // 显示小红点
                            AppConfig.newNewsFlag = 1;

                            EventBus.getDefault().post(
                                    new RefreshEvent("MainPagerActivity"));
                            // After the item is posted, a delete request of type 1 is sent with
                            // the current time as lastReqTime.
                            EventBus.getDefault().post(
                                    item);
                            // 调用删除服务器数据方法
                            deleteServerData(TimeUtil.now(),
                                    1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case -267784184:// 后台推送过的通知消息
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            SysNotifPush notifPush = wire.parseFrom(vo.getMsg(), SysNotifPush.class);
                            GroupJoinDao groupJoinDao = GroupJoinDao
                                    .getInstance(AppApplication.context);

                            NoticeItem noticeItem = new NoticeItem();
                            noticeItem.setUserId(AppApplication.accountInfo.getUserId());
                            noticeItem.setContent(notifPush.msg);
                            noticeItem.setLinkAddress(notifPush.linkAddress);
                            noticeItem.setMsgType(notifPush.msgType);
                            // A null relId leaves relId, msgRelId and groupId all unset; otherwise
                            // all three get the same value.
                            if (notifPush.relId != null) {
                                noticeItem.setRelId(notifPush.relId);
                                noticeItem.setMsgRelId(notifPush.relId);
                                noticeItem.setGroupId(notifPush.relId);
                            }

                            noticeItem.setReleaseTime(notifPush.releaseTime);
                            noticeItem.setTitle(notifPush.title);
                            noticeItem.setReadFlag(0);

                            // The two title checks take precedence; the msgType branches are tried
                            // only when the title matches neither.
                            if (noticeItem.getTitle().equals("删除好友通知")) {
                                FriendDao friendDao = new FriendDao(AppApplication.context);
                                friendDao.delete(noticeItem.getUserId(), noticeItem.getFriendId());
                            } else if (noticeItem.getTitle().equals("添加好友通知")) {
                                FriendDao friendDao = new FriendDao(AppApplication.context);
                                if (friendDao.exists(AppApplication.accountInfo.getUserId(), noticeItem.getFriendId())) {
                                    String[] fields = {"friendState"};
                                    String[] contents = {"2"};
                                    friendDao.updateFields(AppApplication.accountInfo.getUserId(), noticeItem.getFriendId(), fields, contents);
                                } else {
                                    FriendRecord friendRecord = new FriendRecord();
                                    friendRecord.setAcpUserId(noticeItem.getFriendId());
                                    // The nickname is the text of msg before its first "已"; for
                                    // example, "Tom已…" gives "Tom".
                                    friendRecord.setNickname(noticeItem.getMsg().substring(0, noticeItem.getMsg().indexOf("已")));
                                    friendRecord.setAcpTime(noticeItem.getReleaseTime());
                                    friendRecord.setFriendState(2L);
                                    friendRecord.setUserId(AppApplication.accountInfo.getUserId());
                                    friendDao.insert(friendRecord);
                                }
                                FriendExtraDao extraDao = new FriendExtraDao(AppApplication.context);
                                // If a friend-request row exists for this friend, its status is
                                // set to 1.
                                if (extraDao.exists(String.valueOf(noticeItem.getFriendId()), String.valueOf(noticeItem.getUserId()))) {
                                    extraDao.updateStatus(1L, String.valueOf(noticeItem.getFriendId()));
                                }
                            } else if (notifPush.msgType == 7
                                    || notifPush.msgType == 8) {
                                // For types 7 and 8, the contact group row with this relId is
                                // removed for the current user.
                                ContactGroupDao contactGroupDao = ContactGroupDao.getInstance(AppApplication.context);
                                contactGroupDao.deleteByRelId(notifPush.relId + "",
                                        noticeItem.getUserId() + "");
                            } else if (notifPush.msgType == 15) {
                                // Type 15 raises the fans flag in memory and sets isFan to "1" in
                                // the account row.
                                AppConfig.newFansFlag = 1;
                                AppApplication.accountInfo.setFanState(1);
                                EventBus.getDefault().post(
                                        new RefreshEvent("MainPageMyFragment"));
                                EventBus.getDefault().post(
                                        new RefreshEvent("MainPagerActivity"));

                                AccountDao accountDao = AccountDao
                                        .getInstance(AppApplication.context);
                                String[] fields = {"isFan"};
                                String[] fieldContents = {"1"};
                                accountDao.updateFields(AppApplication.accountInfo.getUserId() + "", fields, fieldContents);
                            } else if (notifPush.msgType == 16
                                    || notifPush.msgType == 17) {
                                // Types 16 and 17 remove every local trace of the linked group:
                                // group, members, voices, chat history and contact group rows.
                                GroupDao groupDao = GroupDao
                                        .getInstance(AppApplication.context);
                                groupDao.deleteByLink(notifPush.linkAddress,
                                        AppApplication.accountInfo.getUserId());
                                MemberDao memberDao = MemberDao
                                        .getInstance(AppApplication.context);
                                memberDao.deleteByLink(notifPush.linkAddress,
                                        AppApplication.accountInfo.getUserId());
                                VoiceDao voiceDao = VoiceDao
                                        .getInstance(AppApplication.context);
                                voiceDao.deleteByLink(notifPush.linkAddress,
                                        AppApplication.accountInfo.getUserId());
                                // 删除聊天记录
                                ChatDao chatDao = ChatDao.getInstance(AppApplication.context);
                                chatDao.deleteByLink(notifPush.linkAddress, AppApplication.accountInfo.getUserId());
                                ContactGroupDao contactGroupDao = ContactGroupDao.getInstance(AppApplication.context);
                                contactGroupDao.deleteByRelId(notifPush.relId + "",
                                        AppApplication.accountInfo.getUserId() + "");
                            }

                            // Independent of the branches above: a type-8 notice also removes the
                            // user's join row for this relId, after the 7/8 branch has already
                            // removed the contact group.
                            if (notifPush.msgType == 8) {
                                groupJoinDao.deleteByUser(AppApplication.accountInfo.getUserId(),
                                        notifPush.relId);
                            }

                            // Delete-friend notices are not stored and raise no flag. Every other
                            // notice is inserted, and either the friend flag (types 7, 8, 9 and 16
                            // to 20) or the message flag is raised.
                            if (!noticeItem.getTitle().equals("删除好友通知")) {
                                List<NoticeItem> noticeItems = new ArrayList<NoticeItem>();
                                noticeItems.add(noticeItem);

                                groupJoinDao.insertAll(noticeItems);
                                if (notifPush.msgType == 7 || notifPush.msgType == 8 || notifPush.msgType == 9 || notifPush.msgType == 16
                                        || notifPush.msgType == 17 || notifPush.msgType == 18 || notifPush.msgType == 19 || notifPush.msgType == 20)
                                    AppConfig.newFriendFlag = 1;
                                else
                                    AppConfig.newMessageFlag = 1;
                                EventBus.getDefault().post(
                                        new RefreshEvent("MainPagerActivity"));
                                EventBus.getDefault().post(
                                        new RefreshEvent("MainPage_NewsFragment"));
                                EventBus.getDefault().post(
                                        noticeItem);
                            }

                            // Only a join row stored with 20 gets its agreest field changed: type
                            // 7 sets it to 0 and type 20 to 1.
                            if (notifPush.msgType == 7) {
                                if (groupJoinDao.exists(
                                        AppApplication.accountInfo.getUserId(), notifPush.relId,
                                        20L)) {
                                    String[] fields = {"agreest"};
                                    String[] contents = {"0"};
                                    groupJoinDao.updateFields(
                                            AppApplication.accountInfo.getUserId(), notifPush.relId,
                                            fields, contents);
                                }

                            } else if (notifPush.msgType == 20) {
                                if (groupJoinDao.exists(
                                        AppApplication.accountInfo.getUserId(), notifPush.relId,
                                        20L)) {
                                    String[] fields = {"agreest"};
                                    String[] contents = {"1"};
                                    groupJoinDao.updateFields(
                                            AppApplication.accountInfo.getUserId(), notifPush.relId,
                                            fields, contents);
                                }
                            }

                            // 调用删除服务器缓存方法
                            deleteServerData(TimeUtil.now(),
                                    2);
                        } catch (IOException e) {
                            // A parse failure lands here before any database write, so no type-2
                            // delete request is sent in that case.
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            // Followed-user content is stored with insertAll(list, true), the radio flag is
            // raised, and a type-3 delete request is sent.
            case -267784183: // 拉取关注的新内容
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            RadioNotifPush radioNotifPush = wire.parseFrom(vo.getMsg(), RadioNotifPush.class);
                            RadioDao radioDao = RadioDao
                                    .getInstance(AppApplication.context);

                            FollowedUser followedUser = new FollowedUser();
                            followedUser.setVoiceName(radioNotifPush.voiceName);
                            followedUser.setVoiceId(radioNotifPush.voiceId);
                            followedUser.setUserId(radioNotifPush.userId);
                            followedUser.setReleaseTime(radioNotifPush.releaseTime);
                            followedUser.setOwnerId(AppApplication.accountInfo
                                    .getUserId());
                            List<FollowedUser> followedUsers = new ArrayList<FollowedUser>();
                            followedUsers.add(followedUser);

                            radioDao.insertAll(followedUsers, true);

                            AppConfig.newRadioFlag = 1;
                            EventBus.getDefault().post(
                                    new RefreshEvent("MainPagerActivity"));
                            EventBus.getDefault().post(
                                    followedUser);

                            // 调用删除服务器缓存方法
                            deleteServerData(TimeUtil.now(),
                                    3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            // Runs inline on the handler thread and only for a logged-in account with a non-zero
            // user id.
            case -267784158:// 群聊天推送消息
                if (AppConfig.isLogin && AppApplication.accountInfo.getUserId() != 0) {
                    try {
                        GroupMsgPush groupMsgPush = wire.parseFrom(vo.getMsg(), GroupMsgPush.class);
                        // 如果当前用户在群组中则将消息推置群组界面
                        if (HwGroupDiscussActivity.groupId != null && groupMsgPush.groupId.equals(HwGroupDiscussActivity.groupId)) {
                            EventBus.getDefault().post(new RefreshEvent("HwGroupDiscussActivity"));
                            return;
                        }
                        // 在视频或通话界面时只通知群组界面
                        if (VideoMonitorActivity.isActive || AVChatActivity.isActivie) {
                            EventBus.getDefault().post(new RefreshEvent("HwGroupDiscussActivity"));
                            return;
                        }

                        // tag表示群id，title表示昵称，content表示内容
                        final long discussType = groupMsgPush.discussType;
                        final NotificationHelper notificationHelper = NotificationHelper.getInstance(AppApplication.context);
                        final NotificationItem.Builder discussNotification = new NotificationItem.Builder(AppApplication.context);
                        // Title is the sender's nickname, content is the discussion text and tag
                        // is the group id; style 5 and the discussType cast to int are passed as
                        // they are.
                        discussNotification.setTitle(groupMsgPush.nickname).setStyle(5)
                                .setContent(groupMsgPush.discussString).setAvatar(groupMsgPush.groupAvatar).setTag(groupMsgPush.groupId)
                                .setDiscussType((int) discussType);
                        NotificationItem item = discussNotification.build();
                        item.setSticky(true);
                        // Each notification gets a new id from code, so earlier ones are not
                        // replaced.
                        notificationHelper.notify(code++, item);
                        // new Handler() binds to the current thread's Looper, here the handler
                        // thread, since this case runs inline. It calls clear on the helper 3000
                        // ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notificationHelper.clear();
                            }
                        }, 3000);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // Join requests are stored inline as a NoticeItem with type 2 and msgType 0, the
            // friend flag is raised, and both main screens are asked to refresh.
            case -267784155:// 群成员请求加入把相应的数据推送到系统通知
                GroupJoinDao groupJoinDao = GroupJoinDao.getInstance(AppApplication.context);
                try {
                    ReqGroupPush groupPush = wire.parseFrom(vo.getMsg(), ReqGroupPush.class);
                    NoticeItem item = new NoticeItem();
                    item.setUserId(AppApplication.accountInfo.getUserId());
                    item.setContent(groupPush.applyNickname);
                    item.setMsgType(0L);
                    item.setRelId(groupPush.groupId);
                    item.setFromUserId(groupPush.applyUserId);
                    item.setReleaseTime(groupPush.createTime);
                    item.setGroupName(groupPush.groupName);
                    item.setMsg(groupPush.msg);
                    item.setReadFlag(0);
                    item.setType(2);

                    List<NoticeItem> items = new ArrayList<NoticeItem>();
                    items.add(item);
                    groupJoinDao.insertAll(items);
                    AppConfig.newFriendFlag = 1;
                    EventBus.getDefault().post(
                            new RefreshEvent("MainPagerActivity"));
                    EventBus.getDefault().post(
                            new RefreshEvent("MainPage_NewsFragment"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Shows a toast on the handler thread; the payload is not parsed.
            case -267259772:// 声音不存在提示
                ToastUtil.show(AppApplication.context, "该声音不存在哦~");
                break;
            // Updates sleep mode, power and power status for the device in DeviceStateUtil.
            // DeviceListChange also reads this same push type when a list change is pending.
            case -267259867:// 获取设备的当前状态
                try {
                    HwStatusToAppPush push = wire.parseFrom(vo.getMsg(), HwStatusToAppPush.class);
                    com.galvivan.util.device.DeviceStateUtil.setSleepMode(push.serialNum, push.sleepMode.intValue());
                    com.galvivan.util.device.DeviceStateUtil.setPower(push.serialNum, push.power.intValue());
                    com.galvivan.util.device.DeviceStateUtil.setPowerStatus(push.serialNum, push.powerStatus.intValue());
                    EventBus.getDefault().post(push);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -267259788:// 设备电源状态推送
                try {
                    HwPowerStatusPush push = wire.parseFrom(vo.getMsg(), HwPowerStatusPush.class);
                    // A timing of 0 first resets the device's power status to -2; the setters
                    // below then run for every push, so setTiming(0) is still stored.
                    if (push.timing == 0) {
                        com.galvivan.util.device.DeviceStateUtil.resetPowerStatus(push.serialNum, -2L);
                    }
                    com.galvivan.util.device.DeviceStateUtil.setSleepMode(push.serialNum, push.sleepMode.intValue());
                    com.galvivan.util.device.DeviceStateUtil.setTiming(push.serialNum, push.timing.intValue());
                    com.galvivan.util.device.DeviceStateUtil.setPower(push.serialNum, push.power.intValue());
                    com.galvivan.util.device.DeviceStateUtil.setPowerStatus(push.serialNum, push.powerStatus.intValue());
                    EventBus.getDefault().post(push);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Adds the amount to the in-memory balance only; for example, 10.0 plus an amount of 5
            // gives 15.0. Nothing is persisted here.
            case -267128765:// 充值成功
                try {
                    TopUpCompletePush completePush = wire.parseFrom(vo.getMsg(), TopUpCompletePush.class);
                    double total = AppConfig.accountMoney;
                    AppConfig.accountMoney = total + completePush.amount;
                    EventBus.getDefault().post(new RefreshEvent("RechargeSuccess"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The payload is parsed only to check it; a parse failure means no PaymentSuccess
            // event is posted.
            case -267128796:// 专辑购买成功
                try {
                    PayAlbumCompletePush albumCompletePush = wire.parseFrom(vo.getMsg(), PayAlbumCompletePush.class);
                    EventBus.getDefault().post(new RefreshEvent("PaymentSuccess"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // These three types forward the raw payload unparsed to subscribers of its type;
            // handleMessage then also posts the whole vo.
            case -266997743:
                EventBus.getDefault().post(vo.getMsg());
                break;
            case -266997740:
                EventBus.getDefault().post(vo.getMsg());
                break;
            case -266997725:
                EventBus.getDefault().post(vo.getMsg());
                break;

        }
    }

    /**
     * Only clears isSocket and does not call super; this handler does not close the session on an
     * error.
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        isSocket = false;
    }

    /**
     * Asks the server to delete cached notifications of one kind up to now: 1 after a news notice,
     * 2 after a system notice and 3 after followed-user content.
     */
    private void deleteServerData(long now, int delType) {
        DeleteManyNotifReq notifReq = new DeleteManyNotifReq.Builder()
                .userId(AppApplication.accountInfo.getUserId()).lastReqTime(now).delType((long) delType)
                .build();
        SocketManager.getInstance(AppApplication.context).sendRequest(
                -267784172, notifReq.toByteArray(),
                new OnMinaCallBackInterface() {

                    @Override
                    public void success(MsgCmdVo vo) {
                        // Only a reply of the delete type is parsed, and only to log it. loading
                        // and failed are no-ops, so a failed delete leaves the local rows
                        // unchanged.
                        if (vo.getMsgType() == -267784172) {
                            DeleteManyNotifResp notifResp;
                            try {
                                notifResp = getInstance().wire.parseFrom(vo.getMsg(),
                                        DeleteManyNotifResp.class);
                                LogUtil.log(
                                        "删除服务器缓存=="
                                                + notifResp.toString(),
                                        new Object[0]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void loading() {
                    }

                    @Override
                    public void failed(int errcode) {

                    }
                });
    }
}
