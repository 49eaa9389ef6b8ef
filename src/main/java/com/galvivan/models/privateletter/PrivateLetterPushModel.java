/*
 * Keeps local private-letter storage in step with the server and feeds conversation lists to the
 * UI. Pushed commands arrive through EventBus and are parsed on worker threads. Each is saved to
 * ConversationDao and MessageStore, and the reloaded list is posted to the handler, which calls
 * the current PrivateLetterCallback. Read state moves both ways: marking a conversation read sends
 * its unread ids to the server, while peer receipts, pushed or pulled, mark messages read by the
 * peer and then ask the server to delete those ids. lastPullTime and lastReadPullTime carry each
 * reply's thisReqTime into the next pull. All of this work reads AppApplication.loginUser, so a
 * user must be logged in.
 */
package com.galvivan.models.privateletter;

import Jjd.messagePush.vo.common.push.PrivateMsgPush;
import Jjd.messagePush.vo.common.push.ReadPrivateMsgPush;
import Jjd.messagePush.vo.common.req.PullPrivateMsgReq;
import Jjd.messagePush.vo.common.req.PullReadPrivateMsgReq;
import Jjd.messagePush.vo.common.resp.PullPrivateMsgResp;
import Jjd.messagePush.vo.common.resp.PullReadPrivateMsgResp;
import Jjd.messagePush.vo.user.req.DelPrivateMsgReq;
import Jjd.messagePush.vo.user.req.ReadPrivateMsgReq;
import Jjd.messagePush.vo.user.resp.DelPrivateMsgResp;
import Jjd.messagePush.vo.user.resp.ReadPrivateMsgResp;

import android.os.Handler;
import android.os.Message;

import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ConversationItem;
import com.galvivan.entity.MessageEvent;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.db.AccountDao;
import com.galvivan.db.ConversationDao;
import com.galvivan.db.MessageStore;
import com.galvivan.library.log.Logger2;
import com.galvivan.presenters.ResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that turns pushed and pulled private letters into stored messages and conversation
 * lists. Results reach the registered callback through the handler below.
 */
public class PrivateLetterPushModel {
    /**
     * Set lazily by getInstance and nulled by release, so a later getInstance builds a new model
     * that registers with EventBus again.
     */
    private static PrivateLetterPushModel instance;
    /**
     * The only slot for list results. Each loadLetters call replaces it, and the handler reads
     * whichever callback is set when a message is handled, so a reply to an earlier caller reaches
     * the newer one.
     */
    PrivateLetterCallback callback;
    PrivateLetterCallback deleteCallback;
    /**
     * MSG_PULL_SUCCESS and MSG_PULL_FAILED are posted only for the pull that loadLetters starts.
     * MSG_CACHE_LOADED follows a pushed letter, and MSG_CACHE_UPDATED follows a refresh or a local
     * mark-as-read.
     */
    public final int MSG_CACHE_LOADED = 100;
    public final int MSG_CACHE_FAILED = 101;
    public final int MSG_CACHE_UPDATED = 102;
    public final int MSG_DELETE_SUCCESS = 103;
    public final int MSG_DELETE_FAILED = 104;
    public final int MSG_PULL_SUCCESS = 201;
    public final int MSG_PULL_FAILED = 202;
    /**
     * Starts at 0 and is sent as lastReqTime on each pull; every reply with state 200 replaces it
     * with that reply's thisReqTime.
     */
    private long lastPullTime=0;
    /**
     * Same scheme for read receipts: pullReadReceipts sends it and replaces it with thisReqTime
     * after a reply with state 200.
     */
    private long lastReadPullTime=0;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first
     * constructs the singleton. Worker threads post here so that callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CACHE_LOADED:
                    List<ConversationItem> letters = (List<ConversationItem>) msg.obj;
                    if (callback != null) {
                        callback.success(letters);
                    }
                    // Posted even when no callback is set, so the main pager refreshes for every
                    // pushed letter.
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                    break;
                case MSG_CACHE_UPDATED:
                    List<ConversationItem> letters1 = (List<ConversationItem>) msg.obj;
                    if (callback != null) {
                        callback.update(letters1);
                    }
                    break;
                case MSG_CACHE_FAILED:
                    if (callback != null) {
                        callback.failed("缓存推送数据失败");
                    }
                    break;
                case MSG_PULL_SUCCESS:
                    List<ConversationItem> conversations = (List<ConversationItem>) msg.obj;

                    // uptateSuccess runs before success for each pull result, and both are skipped
                    // when no callback is set.
                    if (callback != null) {
                        callback.uptateSuccess();
                        callback.success(conversations);
                    }
                    break;
                case MSG_PULL_FAILED:
                    if (callback != null) {
                        // msg.obj holds the failure type as text, set by the failed handler in
                        // loadLetters.
                        callback.failed((String) msg.obj);
                    }
                    break;
                case MSG_DELETE_SUCCESS:
                    deleteCallback.success(null);
                    break;
                case MSG_DELETE_FAILED:
                    deleteCallback.failed("删除出错");
                    break;
            }
        }
    };


    private ConversationDao conversationDao;
    private MessageStore messageCache;
    private AccountDao userSettings;

    /**
     * Takes the shared store instances and registers with EventBus, which then delivers pushed
     * commands and MessageEvents to the onEventMainThread methods.
     */
    private PrivateLetterPushModel() {
        messageCache = MessageStore.getInstance();
        userSettings = AccountDao.getInstance(AppApplication.appContext);
        conversationDao = ConversationDao.getInstance();
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the model on the first call and again after release; calls in between return the same
     * object.
     */
    public static PrivateLetterPushModel getInstance() {
        if (instance == null) {
            synchronized (PrivateLetterPushModel.class) {
                instance = new PrivateLetterPushModel();
            }
        }
        return instance;
    }

    /**
     * Parses one pushed letter off the calling thread and stores it for the logged-in user with
     * read state 0. It then posts the reloaded conversation list as MSG_CACHE_LOADED. A parse
     * IOException is printed and the push is dropped.
     */
    public void handlePrivateMsgPush(final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    PrivateMsgPush msg = IoHandler.getInstance().wire.parseFrom(data, PrivateMsgPush.class);

                    // The app badge counts up only while the letter detail screen has no live
                    // instance.
                    if (PrivateLetterDetailsActivity.instance == null) {
                        AppConfig.unreadBadgeCount += 1;
                        me.leolin.shortcutbadger.ShortcutBadger.applyCount(AppApplication.appContext, AppConfig.unreadBadgeCount);
                    }
                    PrivateMessage message = new PrivateMessage();
                    message.setMsgId(msg.msgId);
                    message.setFromUserId(msg.fromUserId);
                    message.setToUserId(AppApplication.loginUser.getUserId());
                    message.setMsgType(msg.msgType);
                    message.setMsgContent(msg.msgContent);
                    long msgType = msg.msgType;
                    // Only type 1 keeps the pushed length; every other type stores 0.
                    if (1L == msgType) {
                        message.setMsgLength(msg.msgLength);
                    } else {
                        message.setMsgLength(0);
                    }
                    message.setTimestamp(msg.sendTime.intValue());
                    message.setSendTime(msg.sendTime);
                    message.setOwnerId(AppApplication.loginUser.getUserId());
                    message.setReadState(0);
                    // Types 3 and 4 carry an attached object whose id, name, cover and path are
                    // copied when it is present. A type 3 cover is the first picture, and it stays
                    // unset when the picture list is empty.
                    if (3L == msgType) {
                        if (msg.objVoice != null) {
                            PrivateMsgPush.ObjVoice objVoice = msg.objVoice;
                            message.setObjId(objVoice.voiceId);
                            message.setObjName(objVoice.voiceName);
                            if (objVoice.voicePic.size() > 0) {
                                message.setObjCover(objVoice.voicePic.get(0));
                            }
                            message.setObjPath(objVoice.voicePath);
                        }
                    }
                    if (4L == msgType) {
                        if (msg.objLive != null) {
                            PrivateMsgPush.ObjLive objLive = msg.objLive;
                            message.setObjId(objLive.liveId);
                            message.setObjName(objLive.liveName);
                            message.setObjCover(objLive.liveCover);
                            message.setObjPath(objLive.livePath);
                        }
                    }
                    // The message goes to ConversationDao, which yields the conversation list, and
                    // to MessageStore, which takes a list, hence the one-element wrapper.
                    List<PrivateMessage> cname = new ArrayList<>();
                    cname.add(message);
                    conversationDao.saveMessage(message);
                    messageCache.saveMessages(cname);
                    List<ConversationItem> conversations = conversationDao.getConversations(AppApplication.loginUser.getUserId());
                    Message m = handler.obtainMessage();
                    m.what = MSG_CACHE_LOADED;
                    m.obj = conversations;
                    m.sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    /**
     * Sets callback, then takes one of two paths. If isFromPush is false, the stored conversations
     * go straight to the callback on the caller's thread. Otherwise it asks the server for new
     * letters, and the handler delivers the result later. userId goes only into the request; the
     * stored list is always read for the logged-in user.
     */
    public synchronized void loadLetters(long userId, boolean isFromPush, PrivateLetterCallback callback) {
        this.callback = callback;
        List<ConversationItem> list = conversationDao.getConversations(AppApplication.loginUser.getUserId());
        if (isFromPush) {
            //get netWork data
            PullPrivateMsgReq req = new PullPrivateMsgReq.Builder().userId(userId).lastReqTime(lastPullTime).type(2L).build();
            SocketManager.getInstance(AppApplication.appContext).sendRequest(-267796464, req.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }

                @Override
                public void success(MsgCmdVo data) {
                    // Replies whose type differs from the request code are ignored. A matching
                    // reply clears the pending flag before it is parsed, so the flag clears even
                    // when the state later turns out not to be 200.
                    if (data.getMsgType() == -267796464) {
                        AppConfig.privateMsgPullPending = false;
                        handlePullResponse(data);
                    }
                }

                @Override
                public void failed(int type) {
                    // On a transport failure the numeric type becomes the error text; for example,
                    // type 3 reaches callback.failed as "3".
                    Message message = handler.obtainMessage();
                    message.what = MSG_PULL_FAILED;
                    message.obj = String.valueOf(type);
                    message.sendToTarget();
                }
            });
        } else {
            // Delivered directly on the caller's thread, not through the handler.
            if (callback != null) {
                callback.success(list);
            }
        }
    }

    /**
     * Reloads the conversation list on a worker thread and hands it to callback.update through
     * MSG_CACHE_UPDATED; nothing is sent to the server.
     */
    public void refreshLetters() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<ConversationItem> holder = conversationDao.getConversations(AppApplication.loginUser.getUserId());
                Message msg = handler.obtainMessage();
                msg.what = MSG_CACHE_UPDATED;
                msg.obj = holder;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Only state 200 is handled; any other state or an exception drops the reply silently. The
     * stored list is posted as MSG_PULL_SUCCESS, so uptateSuccess and success run on the handler's
     * thread.
     */
    private void handlePullResponse(final MsgCmdVo cmd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    PullPrivateMsgResp resp = IoHandler.getInstance().wire.parseFrom(cmd.getMsg(), PullPrivateMsgResp.class);
                    if (resp.state.longValue() == 200) {
                        Logger2.debug("拉取离线消息成功：" + resp.toString());
                        // Stored as soon as the state is 200, so the next pull asks from this
                        // reply's thisReqTime.
                        lastPullTime = resp.thisReqTime;
                        List<PrivateMessage> messages = new ArrayList<>();
                        for (PullPrivateMsgResp.ObjPrivateMsg msg : resp.objPrivateMsg) {
                            PrivateMessage message = new PrivateMessage();
                            message.setMsgId(msg.msgId);
                            message.setFromUserId(msg.fromUserId);
                            message.setToUserId(msg.toUserId);
                            message.setMsgType(msg.msgType);
                            message.setMsgContent(msg.msgContent);
                            message.setMsgLength(msg.msgLength);
                            message.setSendTime(msg.sendTime);
                            // The server's readState maps to 1 for read and 0 for unread, the same
                            // 0 a pushed letter gets.
                            if (msg.readState) {
                                message.setReadState(1);
                            } else {
                                message.setReadState(0);
                            }
                            message.setOwnerId(AppApplication.loginUser.getUserId());
                            message.setTimestamp(msg.sendTime);
                            // Attachment copying matches handlePrivateMsgPush, but here the length
                            // is kept for every type.
                            if (msg.msgType == 3L) {
                                if (msg.objVoice != null) {
                                    PullPrivateMsgResp.ObjVoice objVoice = msg.objVoice;
                                    message.setObjId(objVoice.voiceId);
                                    message.setObjName(objVoice.voiceName);
                                    message.setObjPath(objVoice.voicePath);
                                    if (objVoice.voicePic.size() > 0) {
                                        message.setObjCover(objVoice.voicePic.get(0));
                                    }
                                }
                            }
                            if (msg.msgType == 4L) {
                                if (msg.objLive != null) {
                                    PullPrivateMsgResp.ObjLive objLive = msg.objLive;
                                    message.setObjId(objLive.liveId);
                                    message.setObjName(objLive.liveName);
                                    message.setObjPath(objLive.livePath);
                                    message.setObjCover(objLive.liveCover);
                                }
                            }
                            messages.add(message);
                        }
                        // Saved to both stores as one batch. An empty objPrivateMsg list still
                        // leads to a reload and MSG_PULL_SUCCESS.
                        conversationDao.saveMessages(messages);
                        messageCache.saveMessages(messages);
                        // When ConversationDao reports unread letters, the unseen flag is set in
                        // memory and persisted as "1" under the account's id, and then the main
                        // pager is told to refresh.
                        if (conversationDao.hasUnread()) {
                            AppConfig.hasUnseenLetter = 1;
                            userSettings.updateFields(AppApplication.loginUser.getUserId() + "", new String[]{
                                    "hasUnseeNewLetter"
                            }, new String[]{
                                    "1"
                            });
                            EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                        }
                        List<ConversationItem> conversations = conversationDao.getConversations(AppApplication.loginUser.getUserId());
                        Message m = handler.obtainMessage();
                        m.what = MSG_PULL_SUCCESS;
                        m.obj = conversations;
                        m.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Handles MessageEvent type 3 off the main thread. It marks the unread letters from userId as
     * read locally, pushes the new list to callback.update, and reports the ids to the server.
     * With no unread ids, nothing is changed or sent.
     */
    private void markReadFromUser(final long userId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The unread ids must be collected before markReadFromUser below marks them, or
                // the request would carry an empty list.
                final List<Long> msgIds = messageCache.getUnreadMsgIds(userId, AppApplication.loginUser.getUserId());
                if (msgIds.size() > 0) {
                    messageCache.markReadFromUser(userId);
                    conversationDao.clearUnread(userId);
                    List<ConversationItem> list = conversationDao.getConversations(AppApplication.loginUser.getUserId());
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CACHE_UPDATED;
                    msg.obj = list;
                    msg.sendToTarget();
                    // The server is told only after the local update; a failed or non-200 reply is
                    // just logged, and the letters stay read locally.
                    ReadPrivateMsgReq req = new ReadPrivateMsgReq.Builder().msgId(msgIds).userId(AppApplication.loginUser.getUserId()).fromUserId(userId).build();
                    SocketManager.getInstance(AppApplication.appContext).sendRequest(-268111833, req.toByteArray(), new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(MsgCmdVo data) {
                            if (-268111833 == data.getMsgType()) {
                                try {
                                    ReadPrivateMsgResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), ReadPrivateMsgResp.class);
                                    if (200L == resp.state) {
                                        String info = "";
                                        // Used for the log text only; for example, ids 7 and 9
                                        // give "{7 9 }".
                                        for (long msgId : msgIds) {
                                            info += msgId + " ";
                                        }
                                        info = "{" + info + "}";
                                        Logger2.debug("发送已读请求成功：" + info);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed(int type) {
                            Logger2.error("发送已读请求失败" + type);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Handles a pushed read receipt from a peer. The listed messages are marked as read by
     * push.toUserId, and the server is then asked to delete those ids. It runs on a worker thread,
     * and a parse IOException drops the push.
     */
    public void handleReadPush(final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ReadPrivateMsgPush push = IoHandler.getInstance().wire.parseFrom(data, ReadPrivateMsgPush.class);
                    Logger2.debug("读私信推送=====" + push.toString());
                    messageCache.markMessagesReadByPeer(push.toUserId, push.msgId);
                    deleteServerMessages(push.msgId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread and always clears the local unread state for this pair of users.
     * The server is told only when AppConfig.unreadCounts holds a positive count for userId and
     * unread ids exist. Because the request is asynchronous, the local marks at the end happen
     * before any reply.
     */
    public void markConversationRead(final long userId) {
        if (AppConfig.unreadCounts.get(userId) != null) {
            if (AppConfig.unreadCounts.get(userId) > 0) {
                // Collected before the local marks below, which would otherwise leave no unread
                // ids to send.
                final List<Long> ids = messageCache.getUnreadMsgIds(userId, AppApplication.loginUser.getUserId());
                if (ids.size() > 0) {
                    ReadPrivateMsgReq req = new ReadPrivateMsgReq.Builder().msgId(ids).userId(AppApplication.loginUser.getUserId()).fromUserId(userId).build();
                    SocketManager.getInstance(AppApplication.appContext).sendRequest(-268111833, req.toByteArray(), new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(MsgCmdVo data) {
                            if (-268111833 == data.getMsgType()) {
                                try {
                                    ReadPrivateMsgResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), ReadPrivateMsgResp.class);
                                    if (200L == resp.state) {
                                        String info = "";
                                        for (long msgId : ids) {
                                            info += msgId + " ";
                                        }
                                        info = "{" + info + "}";
                                        Logger2.debug("发送已读请求成功：" + info);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed(int type) {
                            Logger2.error("发送已读请求失败" + type);
                        }
                    });
                }

            }
        }
        // Runs whatever the count, including when userId has no entry in unreadCounts.
        messageCache.markAllReadFromUser(userId, AppApplication.loginUser.getUserId());
        conversationDao.clearUnreadForUser(userId, AppApplication.loginUser.getUserId());
    }

    /**
     * Asks the server to drop the given message ids for the logged-in user. The outcome is only
     * logged; for example, ids 5 and 6 log as "{5:6:}".
     */
    private void deleteServerMessages(final List<Long> ids) {
        DelPrivateMsgReq req = new DelPrivateMsgReq.Builder().msgId(ids).userId(AppApplication.loginUser.getUserId()).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-268111834, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo data) {
                if (data.getMsgType() == -268111834) {
                    try {
                        DelPrivateMsgResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), DelPrivateMsgResp.class);
                        if (200L == resp.state) {
                            String info = "{";
                            for (long id : ids) {
                                info += id + ":";
                            }
                            info += "}";
                            Logger2.debug("删除服务器缓存消息成功" + info);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int type) {
                Logger2.error("删除服务器缓存消息失败:" + type);
            }
        });


    }

    /**
     * Notified only by pullReadReceipts: onSuccess after a reply with state 200, onFailure on a
     * transport failure. A non-200 state or a parse error notifies neither.
     */
    private ResultCallback presenter;

    public void setPresenter(ResultCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Fetches read receipts newer than lastReadPullTime and marks each receipted message as read
     * by its peer, then asks the server to delete those ids. The reply is handled inside the
     * socket callback itself, with no worker thread started here.
     */
    public void pullReadReceipts() {
        PullReadPrivateMsgReq req = new PullReadPrivateMsgReq.Builder().userId(AppApplication.loginUser.getUserId()).lastReqTime(lastReadPullTime).build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267796461, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo data) {
                if (data.getMsgType() == -267796461) {
                    try {
                        PullReadPrivateMsgResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), PullReadPrivateMsgResp.class);
                        if (200L == resp.state) {
                            lastReadPullTime = resp.thisReqTime;
                            List<PullReadPrivateMsgResp.ObjRead> reads = resp.objRead;
                            List<Long> ids = new ArrayList();
                            for (PullReadPrivateMsgResp.ObjRead read : reads) {
                                messageCache.markMessageReadByPeer(read.toUserId, read.msgId);
                                ids.add(read.msgId);
                            }
                            // Skips the delete request when the reply holds no receipts.
                            if (ids.size() > 0) {
                                deleteServerMessages(ids);
                            }
                            if (presenter != null) {
                                presenter.onSuccess();
                            }
                            Logger2.debug("拉取读私信通知成功:" + resp);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void failed(int type) {
                if (presenter != null) {
                    presenter.onFailure();
                }
                Logger2.error("拉取读私信通知失败：" + type);
            }
        });

    }

    /**
     * EventBus calls this on the main thread for each MessageEvent. Type 1 reloads the list and
     * type 3 marks the sender's letters read. Whatever the type, the unseen flag drops to 0 and
     * the main pager is told to refresh.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.getType() == 1) {
            refreshLetters();
        }
        if (event.getType() == 2) {
        }
        if (event.getType() == 3) {
            markReadFromUser(event.getUserId());
        }
        AppConfig.hasUnseenLetter = 0;
        EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
    }

    /**
     * Routes pushed commands by type, one code to new-letter handling and the other to read
     * receipts; any other type is ignored here. Both handlers parse on a thread of their own.
     */
    public void onEventMainThread(MsgCmdVo cmd) {
        if (-267784176 == cmd.getMsgType()) {
            handlePrivateMsgPush(cmd.getMsg());
        } else if (-267784173 == cmd.getMsgType()) {
            handleReadPush(cmd.getMsg());
        }
    }

    /**
     * Tears down the singleton: unread counts are cleared, EventBus stops delivering events, both
     * stores are closed, and instance is nulled so the next getInstance builds a fresh model.
     */
    public void release() {
        AppConfig.unreadCounts.clear();
        EventBus.getDefault().unregister(this);
        conversationDao.close();
        messageCache.close();
        instance = null;
    }


}
