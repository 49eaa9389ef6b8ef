/*
 * Turns pushed private messages into PrivateMessage objects and loads stored conversation pages,
 * delivering both to a PrivateLetterViewCallback through a Handler: 101 for a page, 103 for a new
 * message, 102 for an error text. The constructor registers with EventBus, so unregister must be
 * called when the owner is done, or this model keeps receiving events. Pushes that arrive before
 * loadMessages sets the view are dropped by the handler's null checks.
 */
package com.galvivan.models.privateletter;

import Jjd.messagePush.vo.common.push.PrivateMsgPush;

import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ChatPage;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.db.MessageStore;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 私聊消息列表
 */
public class PrivateLetterListModel {

    private MessageStore repository;
    private PrivateLetterViewCallback view;
    /**
     * Bound to the Looper of the constructing thread; unknown codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //会话
                case 101:
                    ChatPage page = (ChatPage) msg.obj;
                    if (view != null) {
                        view.onConversationUpdated(page);
                    }
                    break;
                //信息
                case 103:
                    PrivateMessage message = (PrivateMessage) msg.obj;
                    if (view != null) {
                        view.onMessageAdded(message);
                    }
                    break;

                case 102:
                    if (view != null) {
                        view.onError(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    public PrivateLetterListModel() {
        repository = MessageStore.getInstance();
        // Registering here means any MsgCmdVo posted on the default bus reaches onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * 接收私信推送
     */
    public void onEventMainThread(MsgCmdVo msgvo) throws IOException {
        // Only this command number is treated as a private message push; other commands on the bus
        // are ignored.
        if (-267784176 == msgvo.getMsgType()) {
            parsePrivateMessage(msgvo.getMsg());
        }
    }

    private void parsePrivateMessage(byte[] msg) throws IOException {
        final PrivateMsgPush resp = IoHandler.getInstance().wire.parseFrom(msg, PrivateMsgPush.class);
        PrivateMessage message = new PrivateMessage();
        message.setMsgId(resp.msgId);
        message.setFromUserId(resp.fromUserId);
        message.setToUserId(AppApplication.loginUser.getUserId());
        long type = resp.msgType;


        message.setMsgType(type);
        message.setMsgContent(resp.msgContent);
        // The length is kept only for type 1; every other type records 0.
        if (1 == type) {
            message.setMsgLength(resp.msgLength);
        } else {
            message.setMsgLength(0);
        }

        // The timestamp field takes sendTime narrowed to int, while setSendTime keeps the full
        // value.
        message.setSendTimestamp(resp.sendTime.intValue());
        message.setSendTime(resp.sendTime);
        message.setLoginUserId(AppApplication.loginUser.getUserId());
        // New pushes start unread, with both toUserId and loginUserId set to the logged-in user.
        message.setReadState(0);

        // Types 3 and 4 copy id, name, cover and path from the voice or live object; for voice the
        // cover is the first picture, left unset when the list is null or empty.
        if (3 == type) {
            //语音
            PrivateMsgPush.ObjVoice objVoice = resp.objVoice;
            message.setObjectId(objVoice.voiceId);
            message.setObjectName(objVoice.voiceName);
            if (objVoice.voicePic != null && objVoice.voicePic.size() > 0) {
                message.setObjectCover(objVoice.voicePic.get(0));
            }
            message.setObjectPath(objVoice.voicePath);

        } else if (4 == type) {
            //电台
            PrivateMsgPush.ObjLive objLive = resp.objLive;
            message.setObjectId(objLive.liveId);
            message.setObjectName(objLive.liveName);
            message.setObjectCover(objLive.liveCover);
            message.setObjectPath(objLive.livePath);
        }
        // Posted through the handler rather than called directly, so onMessageAdded runs on a
        // later turn of the handler's loop.
        Message msg1 = new Message();
        msg1.what = 103;
        msg1.obj = message;
        handler.sendMessage(msg1);
    }

    /**
     * 加载会话详情
     */
    public void loadMessages(final long tempChatId, final int pageIndex, PrivateLetterViewCallback callback) {
        view = callback;
        // onRefresh runs synchronously before the background query starts.
        view.onRefresh();
        new Thread() {
            @Override
            public void run() {
                // Pages hold 20 entries; a null page becomes a 102 error whose no-history text is
                // passed to onError.
                final ChatPage page = repository.loadChatPage(pageIndex, 20, tempChatId, AppApplication.loginUser.getUserId());
                if (page == null) {
                    //没有信息了
                    Message errorMessage = handler.obtainMessage();
                    errorMessage.what = 102;
                    errorMessage.obj = "暂无私信历史";
                    errorMessage.sendToTarget();
                } else {
                    //展示私信会话
                    Message msg = handler.obtainMessage();
                    msg.what = 101;
                    msg.obj = page;
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);

    }
}
