package com.galvivan.models.privateletter;

import Jjd.messagePush.vo.user.resp.SendPrivateMsgResp;

import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.LetterMessage;
import com.galvivan.db.DialogueDao;
import com.galvivan.db.DialogueListDao;
import com.galvivan.db.GroupDiscussDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.HttpRequestUtil;
import com.galvivan.util.InputStreamKnownSizeBody;
import com.galvivan.util.MD5;
import com.galvivan.util.MD5Util;
import com.galvivan.util.RequestFailureCode;
import com.galvivan.util.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：私信发送信息的信息Model
 */
public class PrivateLetterSendModel implements HttpRequestUtil.HttpRequestResultInterface {

    private PrivateLetterDeleteInterface deleteInterface;

    private PrivateLetterSendInterface sendInterface;

    /**
     * Handler() binds to the creating thread's looper, so build this model on a looper thread;
     * callbacks sent through it run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SUCCESS:
                    LetterMessage dialogue = (LetterMessage) msg.obj;
                    sendInterface.success(dialogue);
                    break;
                case SEND_FAILED:
                    // The text is fixed; any msg.obj is ignored.
                    sendInterface.failed("发送失败,请重新发送");
                    break;
                case DELETE_SUCCESS:
                    // obj is the boxed index id; the cast narrows it to int for the callback.
                    long message_id = Long.parseLong(msg.obj.toString());
                    deleteInterface.success((int) message_id );
                    break;
                case DELETE_FAILED:
                    deleteInterface.failed(msg.obj.toString());
                    break;
            }
        }
    };

    public static final int SEND_SUCCESS = 101;
    public static final int SEND_FAILED = 102;
    public static final int DELETE_SUCCESS = 201;
    public static final int DELETE_FAILED = 202;

    private HttpRequestUtil manager;
    private PrivateLetterSendInterface sharedInterface;

    public PrivateLetterSendModel() {
        manager = new HttpRequestUtil(this);
    }

    private DialogueDao dialogueDao = DialogueDao.getInstance();

    private GroupDiscussDao discussDao = GroupDiscussDao.getInstance(AppApplication.context);

    // 当前的私信-对象
    LetterMessage  inSendTextLetter = null;

    /**
     * 发送信息
     *
     * @param message
     * @param audioPath
     * @param otherUserId 私信的发送对象
     * @param intervalTime 语音发送时间
     * @param messageType 发送信息类型
     * @param sendInterface
     */
    public void sendLetter(String message, String audioPath, long otherUserId, long intervalTime, int messageType, final PrivateLetterSendInterface sendInterface) {
        // Fields are filled before loading() so the record is complete when any reply arrives.
        this.sendInterface = sendInterface;

        inSendTextLetter = new LetterMessage();
        //直接拥有userId
        inSendTextLetter.setUserId(AppApplication.consumer.getUserId());
        //直接拥有的对话人id
        inSendTextLetter.setOwnerId(AppApplication.consumer.getUserId());
        //直接拥有的对话发送人
        inSendTextLetter.setToUserId(otherUserId);
        //文字：0， 语音：1
        inSendTextLetter.setType(messageType);
        //数据库存储文字的简介（如果是语音的话存储的是路径）
        inSendTextLetter.setMessage(message);
        //如果是语音的话存储语音的时长；
        inSendTextLetter.setMessage_length(intervalTime / 1000);
        //时间
        long currentSystemTime = TimeUtils.getSystemTime();
        inSendTextLetter.setSendTime(currentSystemTime);

        sendInterface.loading();

        // 语音：1
        if (messageType == 1) {
            // Voice is uploaded over HTTP first and sent on the socket only after the upload
            // answers. If the file is missing, failure is reported after loading().
            sendAudioLetter(audioPath);
        } else {
            sendTextLetter(message, otherUserId, messageType, sendInterface);
        }
    }

    // 分享的方法
    public void sendSharedLetter(String message, long otherUserId, int messageType, final PrivateLetterSendInterface sharedInterface) {
       this.sendInterface = sharedInterface;
        try{
            // message must be JSON with voice_id, voice_path, voice_name and voice_pic. On a parse
            // error the stack trace is printed and failure is reported.
            JSONObject jsonObject = new JSONObject(message);
            inSendTextLetter = new LetterMessage();
            inSendTextLetter.setVoiceId(jsonObject.getLong("voice_id"));
            inSendTextLetter.setVoicePath(jsonObject.getString("voice_path"));
            inSendTextLetter.setVoiceName(jsonObject.getString("voice_name"));
            inSendTextLetter.setVoicePic(jsonObject.getString("voice_pic"));

            //直接拥有userId
            inSendTextLetter.setUserId(AppApplication.consumer.getUserId());
            //直接拥有的对话人id
            inSendTextLetter.setOwnerId(AppApplication.consumer.getUserId());
            //直接拥有的对话发送人
            inSendTextLetter.setToUserId(otherUserId);
            //文字：0， 语音：1
            inSendTextLetter.setType(messageType);
            //数据库存储文字的简介（如果是语音的话存储的是路径）
            inSendTextLetter.setMessage(message);
            //时间
            long currentSystemTime = TimeUtils.getSystemTime();
            inSendTextLetter.setSendTime(currentSystemTime);

            // The voice id as text is the content sent for a share.
            sendTextLetter(inSendTextLetter.getVoiceId() + "", otherUserId, messageType, sharedInterface);
        } catch (JSONException e) {
            e.printStackTrace();
            sharedInterface.failed("发送失败");
        }
    }

    /**
     * 删除私信一条数据
     *
     * @param letter
     * @param deleteInterface
     */
    public void deleteLetter(final LetterMessage letter, PrivateLetterDeleteInterface deleteInterface) {
        this.deleteInterface = deleteInterface;
        // Database work runs off the caller's thread; the result is posted back through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A positive group id means a discussion message, deleted from the group table
                // instead of the dialogue table.
                if (letter.getGroupId() > 0) {
                    discussDao.deleteDiscuss(letter.getIndex_id() + "", letter.getGroupId() + "", letter.getOwnerId() + "");
                } else {
                    long user_id = 0;
                    // The conversation partner is whichever side is not the current user.
                    if (letter.getUserId() == AppApplication.consumer.getUserId()) {
                        user_id = letter.getToUserId();
                    } else {
                        user_id = letter.getUserId();
                    }
                    dialogueDao.deleteDialogue(letter.getIndex_id(), user_id, AppApplication.consumer.getUserId()
                    );
                    DialogueListDao.getInstance().updateMsgList(user_id);
                }
                Message tempMsg = new Message();
                tempMsg.what = DELETE_SUCCESS;
                tempMsg.obj = letter.getIndex_id();
                // DELETE_SUCCESS is always posted; this path never posts DELETE_FAILED.
                handler.sendMessage(tempMsg);
            }
        }.start();
    }

    /**
     * 发送文字的消息；
     *  @param message
     * @param otherUserId
     * @param messageType
     * @param sendInterface
     */
    private void sendTextLetter(String message, long otherUserId, int messageType, final PrivateLetterSendInterface sendInterface) {
        // The reply is written onto the message this call sends, even when a later one is current.
        final LetterMessage letter = inSendTextLetter;
        SocketManager.getInstance(AppApplication.context).getUser_Send_Private_Msg(AppApplication.consumer.getUserId(), otherUserId, messageType, message, inSendTextLetter.getMessage_length(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msg) {

                // 发送私信的响应
                if (msg.getMsgType() == -268111835) {

                    try {
                        parseVo(msg.getMsg(), letter);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendInterface.failed("发送失败");
                    }

                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int respCode) {
                // This runs on the socket callback's thread, not through handler.
                if (sendInterface != null) {
                    sendInterface.failed("发送失败");
                }
            }

        });


    }

    /**
     * Stores the given message: the list is written before the detail table, then success is
     * posted.
     */
    private Runnable storeLetter(final LetterMessage letter) {
        return new Runnable() {

            @Override
            public void run() {

                List<LetterMessage> dialogueList = new ArrayList<LetterMessage>();
                dialogueList.add(letter);
                // 更新会话列表
                DialogueListDao.getInstance().insertPrivateLetterToMsgList(dialogueList);
                // 更新会话详情
                dialogueDao.insertDialogue(dialogueList);

                Message message = new Message();
                message.what = SEND_SUCCESS;
                message.obj = letter;
                handler.sendMessage(message);

            }

        };
    }


    private void parseVo(byte[] msg, LetterMessage letter) throws IOException {
        SendPrivateMsgResp sendPrivateMsgResp = IoHandler.getInstance().wire.parseFrom(msg, SendPrivateMsgResp.class);

        // Only state 200 saves and reports success. Any other state reports failure.
        if (200 == sendPrivateMsgResp.state) {//成功
          /*
            msgId(long) 消息ID
            sendTime(long) 消息发送时间
            state(int) 0 表示发送失败,200 表示发送成功
         */
            long sendTime = sendPrivateMsgResp.sendTime;
            long msgId = sendPrivateMsgResp.msgId;
            letter.setIndex_id(msgId);
            letter.setSendTime(sendTime);
            letter.setCreate_time(sendTime);
            // 聊天数下的消息可见
            letter.setReadState(1);
            // 发送成功
            letter.setStatus(0);

            new Thread(storeLetter(letter)).start();
        } else {
            sendInterface.failed("发送失败");
        }
        LogUtil.d("发送私信成功：" + sendPrivateMsgResp);
    }

    /**
     * 音频信息发送
     *
     * @param audioPath
     */
    private void sendAudioLetter(String audioPath) {

        File file = new File(audioPath);
        if (file.exists()) {
            String webUrl = "notice/upload_voice_private_msg_file";

            // The file MD5 goes in msg_md5, and the upload field name is msg_content.
            String voiceMd5 = MD5Util.getFileMD5(file);

            HashMap<String, Object> map = dealWithGetMap(audioPath, voiceMd5);

            manager.uploadAudio_HTTP(webUrl, map, audioPath, "msg_content", true);
        } else {
            sendInterface.failed("发送失败");
        }
    }


    private HashMap<String, Object> dealWithGetMap(String voicePath, String voiceMd5) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        InputStreamKnownSizeBody sizeBody = null;
        try {
            // If the file cannot be opened, sizeBody stays null. The null value is then signed as
            // the text "null" and put in the map.
            sizeBody = new InputStreamKnownSizeBody(new FileInputStream(voicePath), "audio/mp3", "123.mp3");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }


        // The pieces are signed in this order after splitting on "|". The msg_content piece is the
        // body's toString, not the file bytes.
        StringBuffer s = new StringBuffer();
        s.append("api_user=");
        s.append("ios_280");
        s.append("|from=");
        s.append("android");
        s.append("|msg_content=");
        s.append(sizeBody);
        s.append("|msg_md5=");
        s.append(voiceMd5);

        String[] ss = s.toString().split("\\|");
        String sign = MD5.getMD5Str(ss);


        params.put("msg_content", sizeBody);

        params.put("msg_md5", voiceMd5);
        params.put("from", "android");
        params.put("api_user", "ios_280");
        params.put("sign", sign);

        return params;
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceLetter() {
        final LetterMessage letter = inSendTextLetter;

        // Type is always 1 here. getMessage() now holds the msg_content returned by the upload,
        // not the local path.
        SocketManager.getInstance(AppApplication.context).getUser_Send_Private_Msg(inSendTextLetter.getUserId(), inSendTextLetter.getToUserId(),
                1, inSendTextLetter.getMessage(),
                inSendTextLetter.getMessage_length(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                        sendInterface.loading();
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        try {
                            // Unlike the text path, the reply type is not checked before parsing.
                            SendPrivateMsgResp msgResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SendPrivateMsgResp.class);
                            if (msgResp.state == 200) {
                                LogUtil.d("发送语音消息成功：" + msgResp.toString());
                                letter.setIndex_id(msgResp.msgId);
                                letter.setSendTime(msgResp.sendTime);
                                letter.setCreate_time(msgResp.sendTime);
                                letter.setReadState(1);
                                letter.setStatus(0);
                                new Thread(storeLetter(letter)).start();

                            } else {
                                sendInterface.failed("发送失败");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendInterface.failed("");
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        sendInterface.failed("发送失败");
                    }
                });

    }


    @Override
    public void uploadProgress(String url, int progress) {

    }

    @Override
    public void requestSucceedResult(String url, String result) {
        Message tempMsg = new Message();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");

            if (code == 200) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String msgContent = dataObject.getString("msg_content");
                // The server's msg_content replaces the local path before the socket send.
                inSendTextLetter.setMessage(msgContent);
                sendVoiceLetter();
            } else {
                JSONObject error = jsonObject.getJSONObject("error");
                String msg = error.getString("msg");
                sendInterface.failed(msg);
            }
        } catch (Exception e) {
            // Only JSON errors go through handler; the other failures here call sendInterface
            // directly on the HTTP callback's thread.
            tempMsg.what = SEND_FAILED;
            tempMsg.obj = "json解析错误";
            handler.sendMessage(tempMsg);
        }

    }

    @Override
    public void requestFailureMessage(String url, RequestFailureCode failureCode) {
        // A connection failure shows a network message; any other code shows a generic send
        // failure.
        if (RequestFailureCode.NETWORK_CONNECT_FAILURE == failureCode) {
            sendInterface.failed("网络异常");
        } else {
            sendInterface.failed("发送失败");
        }
        LogUtil.e("语音发送失败:RequestFailureCode==" + failureCode);
    }

    public void updateReadState(long msgId, long ownerId, long sessionId) {
        dialogueDao.cleanUnreadMsgState( msgId, ownerId,sessionId);
    }

}
