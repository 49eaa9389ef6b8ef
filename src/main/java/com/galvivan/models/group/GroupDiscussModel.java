/*
 * Loads, caches and sends the discussion messages of a chat group, using a socket connection, a
 * local database and an HTTP upload. getGroupDiscuss first shows the cached page from the database
 * on a background thread. For page 1 only, it then compares the stored update time and interval to
 * decide whether to fetch from the server. Discussion ids are requested in batches of at most 50
 * through initGroupDiscuss, and the isInit flag tells success whether a reply holds ids or a batch
 * of messages. Text goes out over the socket and audio over HTTP, and every result reaches the
 * caller's MPGroupDiscussInterface through the handler or its failed method.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DiscussListInitReq;
import Jjd.messagePush.vo.group.req.DiscussListReq;
import Jjd.messagePush.vo.group.req.SendDiscussReq;
import Jjd.messagePush.vo.group.resp.DiscussListIncResp;
import Jjd.messagePush.vo.group.resp.DiscussListResp;
import Jjd.messagePush.vo.group.resp.SendDiscussResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.bean.LetterMessage;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.GroupDiscussDao;
import com.galvivan.models.group.interfaces.MPGroupDiscussInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.HttpRequestUtil;
import com.galvivan.util.InputStreamKnownSizeBody;
import com.galvivan.util.MD5;
import com.galvivan.util.RequestFailureCode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDiscussModel implements OnMinaCallBackInterface, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * Holds either the last page read from the database or the messages just sent or received; the
     * runnable replaces it with a query result, and the other paths clear and refill it before
     * inserting.
     */
    private List<LetterMessage> discussList;
    private CacheControllerDao controllerDao;
    private GroupDiscussDao discussDao;
    /**
     * Page number for the database query, read 20 rows at a time; sendLetter resets it to 1.
     */
    private int page;
    private Group group;
    private MPGroupDiscussInterface discussInterface;
    private HttpRequestUtil httpRequestUtil;

    /**
     * liveList and reqList start empty so that initGroupDiscuss can clear them and success can
     * iterate them before any request has been made.
     */
    public GroupDiscussModel(Context context) {
        this.context = context;
        controllerDao = CacheControllerDao.getInstance(context);
        discussDao = GroupDiscussDao.getInstance(context);
        discussList = new ArrayList<>();
        httpRequestUtil = new HttpRequestUtil(this);
        liveList = new ArrayList<>();
        reqList = new ArrayList<>();
    }

    private long userId;
    /**
     * Set by failed and cleared by success; getGroupDiscuss overwrites it with its own argument,
     * and a true value forces a server refresh even inside the stored interval.
     */
    private boolean isFail = false;
    /**
     * Stores its arguments in fields that the callbacks and runnable read later, so it must run
     * before any reply arrives.
     */
    public void getGroupDiscuss(Group group, final long userId,  int page, boolean isFail, MPGroupDiscussInterface discussInterface) {
        this.page = page;
        this.group = group;
        this.userId = userId;
        this.isFail = isFail;
        this.discussInterface = discussInterface;
        // Converts milliseconds to whole seconds so it can be compared with the stored update
        // time, e.g. 5,250 ms becomes 5.
        long updateTime = new Date().getTime();
        updateTime /= 1000;
        // The cached page is shown for every page number; only page 1 or lower may go on to
        // contact the server.
        new Thread(runnable).start();
        if(page <= 1) {
            // A stored time of 0 is treated as never synced; parseLong throws if the stored text
            // is not a number.
            long lastUpdTime = Long.parseLong(controllerDao.getUpdateTime("discuss", group.getGroupId()));
            if(lastUpdTime == 0) {
                // When the Group already carries discussion ids, those ids are fetched directly
                // and no id list is requested.
                if(group.getGroupDiscussId() != null && group.getGroupDiscussId().size() > 0) {
                    initCount = 0;
                    // isInit false tells the next success call to parse a batch of messages rather
                    // than an id list.
                    isInit = false;
                    initGroupDiscuss(group.getGroupDiscussId());
                } else {
                    initCount = 0;
                    // isInit true tells the next success call to parse the id list this request
                    // returns.
                    isInit = true;
                    DiscussListReq req = new DiscussListReq.Builder()
                            .groupId(group.getGroupId())
                            .userId(userId)
                            .lastUdpTime(lastUpdTime)
                            .build();
                    SocketManager.getInstance(context).sendRequest(-267980768, req.toByteArray(), this);
                }
            } else if((updateTime - lastUpdTime) > controllerDao.getInterval("discuss", group.getGroupId()) || isFail) {
                initCount = 0;
                isInit = true;
                DiscussListReq req = new DiscussListReq.Builder()
                        .groupId(group.getGroupId())
                        .userId(userId)
                        .lastUdpTime(lastUpdTime)
                        .build();
                SocketManager.getInstance(context).sendRequest(-267980768, req.toByteArray(), this);
            }
        }
    }

    /**
     * liveList holds the ids still to be fetched; reqList holds the batch currently requested,
     * which success removes from liveList.
     */
    private List<Long> liveList, reqList;
    /**
     * Requests the last 50 ids of the list; each batch reply removes them and calls this again
     * with the rest, so 120 ids go out as indices 70 to 119, then 20 to 69, then 0 to 19.
     */
    private void initGroupDiscuss(List<Long> idArray) {
        // liveList is replaced with the ids given on every call, so it always equals the remaining
        // ids.
        liveList.clear();
        liveList.addAll(idArray);
        if(!idArray.isEmpty()) {
            if(idArray.size() > 50) {
                // subList returns a view backed by idArray, not a separate list.
                reqList = idArray.subList(idArray.size() - 50, idArray.size());
                DiscussListInitReq req = new DiscussListInitReq.Builder()
                        .userId(userId)
                        .groupId(group.getGroupId())
                        .discussIdArray(reqList)
                        .build();
                SocketManager.getInstance(context).sendRequest(-267980777, req.toByteArray(), this);
            } else {
                reqList = idArray;
                DiscussListInitReq req = new DiscussListInitReq.Builder()
                        .userId(userId)
                        .groupId(group.getGroupId())
                        .discussIdArray(idArray)
                        .build();
                SocketManager.getInstance(context).sendRequest(-267980777, req.toByteArray(), this);
            }
        } else {
            // An empty id list reports failure with an empty message, but only when nothing is
            // held in discussList.
            if(discussList == null || discussList.size() == 0)
                discussInterface.failed("");
        }
    }

    private boolean isInit = false;
    /**
     * Counts batch replies since the last reset; only the first one starts the runnable to reload
     * the page.
     */
    private int initCount;
    private Context context;
    /**
     * Sends one text message over the socket and, on success, stores it and delivers it as a
     * one-item list.
     */
    public void sendDiscuss(final long groupId, final long discussType, final String discussString, long discussLength) {
        SendDiscussReq req = new SendDiscussReq.Builder()
                .groupId(groupId)
                .userId(AppApplication.consumer.getUserId())
                .discussType(discussType)
                .discussString(discussString)
                .discussLength(discussLength)
                .build();
        // Replies go to this separate callback, not to the model's own success, so isInit and
        // initCount are left untouched.
        SocketManager.getInstance(context).sendRequest(-267980781, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                discussInterface.loading();
            }

            @Override
            public void success(MsgCmdVo msg) {
                try {
                    final SendDiscussResp discussResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SendDiscussResp.class);
                    // Any state other than 200, a parse error or a socket failure ends in the same
                    // fixed failure message.
                    if (discussResp.state == 200) {
                        // The local copy is built and stored on a background thread; the handler
                        // delivers the result.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LetterMessage letter = new LetterMessage();
                                letter.setType(discussType);
                                letter.setMessage(discussString);
                                letter.setGroupId(groupId);
                                letter.setUserId(AppApplication.consumer.getUserId());
                                letter.setOwnerId(AppApplication.consumer.getUserId());
                                letter.setNickname(AppApplication.consumer.getNickname());
                                letter.setAvatar(AppApplication.consumer.getAvatar());
                                letter.setLevel(AppApplication.consumer.getLevel());
                                letter.setIndex_id(discussResp.discussId);
                                letter.setCreate_time(discussResp.sendTime);
                                // Clearing first means the insert writes only the new message.
                                discussList.clear();
                                discussList.add(letter);
                                discussDao.insert(discussList, (int) AppApplication.consumer.getUserId());
                                // The send time becomes the stored update time that the next
                                // getGroupDiscuss compares against.
                                controllerDao.updateUpdateTime("discuss", discussResp.sendTime, groupId);
                                Message message = new Message();
                                message.obj = discussList;
                                handler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        discussInterface.failed("发送失败,请稍后再试.");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    discussInterface.failed("发送失败,请稍后再试.");
                }
            }

            @Override
            public void failed(int respCode) {
                discussInterface.failed("发送失败,请稍后再试.");
            }
        });
    }

    @Override
    public void loading() {

    }

    @Override
    public synchronized void success(MsgCmdVo msg) {
        try {
            isFail = false;
            if(isInit) {
                isInit = false;
                // A reply with any other message type is ignored here, though isInit has already
                // been cleared.
                if(msg.getMsgType() == -267980768) {
                    DiscussListIncResp incResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DiscussListIncResp.class);
                    if(incResp.state == 200) {
                        List<Long> list = incResp.result.discussIdArray;
                        initGroupDiscuss(list);
                    } else {
                        discussInterface.failed(incResp.msg);
                    }
                }
            } else {
                // The finished batch leaves liveList and the next batch is requested before this
                // reply is parsed.
                initCount++;
                discussList.clear();
                for(long id : reqList)
                    liveList.remove(id);
                List<Long> list = new ArrayList<>();
                list.addAll(liveList);
                if(!list.isEmpty())
                    initGroupDiscuss(list);
                if(msg.getMsgType() == -267980777) {
                    DiscussListResp discussListResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DiscussListResp.class);
                    if(discussListResp.state == 200) {
                        List<DiscussListResp.ObjDiscuss> objDiscussList = discussListResp.objDiscuss;
                        // The server's own update time is stored, not the local clock.
                        controllerDao.updateUpdateTime("discuss", discussListResp.thisUpdTime, group.getGroupId());
                        for(DiscussListResp.ObjDiscuss discuss : objDiscussList) {
                            LetterMessage letterMessage = new LetterMessage();
                            letterMessage.setIndex_id((int) discuss.discussId);
                            letterMessage.setGroupId(group.getGroupId());
                            letterMessage.setNickname(discuss.nickname);
                            letterMessage.setAvatar(discuss.avatar);
                            letterMessage.setCreate_time(discuss.discussTime);
                            letterMessage.setMessage(discuss.discussString);
                            letterMessage.setLevel(discuss.level);
                            long length = discuss.discussLength;
                            // Lengths over 1000 are divided by 1000 with integer division, e.g.
                            // 4500 becomes 4, while 800 stays 800.
                            if(length > 1000)
                                length = length / 1000;
                            letterMessage.setMessage_length((int) length);
                            letterMessage.setType((int) discuss.discussType);
                            letterMessage.setUserId((int) discuss.userId);
                            discussList.add(letterMessage);
                        }
                        // The batch is written under the current user's id, cast to int.
                        discussDao.insert(discussList, (int) AppApplication.consumer.getUserId());
                        // Every batch is stored here. Only the first batch triggers the cache
                        // runnable, which reloads the page from the database.
                        if(initCount == 1){
                            // The first batch has to be stored before this reload reads the page
                            // back from the database.
                            new Thread(runnable).start();
                        }
                    } else {
                        discussInterface.failed(discussListResp.msg);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            discussInterface.failed("解析错误");
        }
    }

    @Override
    public void failed(int respCode) {
        // Records the failure, then maps 501, 503 and 504 to string resources; any other code, or
        // a null context, gives an empty message.
        isFail = true;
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

        discussInterface.failed(result);
    }

    /**
     * Runs on the looper of the thread that created the model and passes each list it receives to
     * the interface.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            discussInterface.success((List<LetterMessage>) msg.obj);
        }
    };

    /**
     * Writes any entries left in discussList to the database, then replaces the list with a page
     * of 20 rows for the group and current user and posts it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            synchronized (GroupDiscussModel.this) {
                Message message = new Message();
                if(discussList.size() > 0)
                    discussDao.insert(discussList, (int) AppApplication.consumer.getUserId());
                discussList = discussDao.selectDiscuss("" + group.getGroupId(), "" + AppApplication.consumer.getUserId(), page, 20);
                message.obj = discussList;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Type 1 is sent as audio over HTTP and every other type as text over the socket; page is
     * reset to 1 first.
     */
    public void sendLetter(final String message, final String audioPath, final long intervalTime, final long groupId, final int type, final MPGroupDiscussInterface discussInterface) {
        this.discussInterface = discussInterface;
        page = 1;
        discussInterface.loading();
        if (type == 1) {
            sendAudioLetter(audioPath, intervalTime, groupId, discussInterface);
        } else {
            sendTextLetter(type, message, groupId, discussInterface);
        }
    }

    /**
     * The database call takes each value as a string.
     */
    public void updateReadState(long groupId, long discussId, long readState){
        discussDao.updateReadState(groupId + "", discussId + "", readState + "");
    }

    private void sendTextLetter(int type, String message, long groupId, MPGroupDiscussInterface discussInterface) {
        this.discussInterface = discussInterface;
        // Text messages are sent with a length of 0.
        sendDiscuss(groupId, type, message, 0);
    }

    /**
     * Uploads the audio file as a multipart HTTP request; the reply comes back through
     * requestSucceedResult.
     */
    private void sendAudioLetter(String audioPath, long intervalTime, long groupId, MPGroupDiscussInterface discussInterface) {
        this.discussInterface = discussInterface;
        String webUrl = "group/release_group_discuss";
        InputStreamKnownSizeBody sizeBody = null;
        // If the file cannot be opened, the error is printed and sizeBody stays null.
        try {
            sizeBody = new InputStreamKnownSizeBody(new FileInputStream(audioPath),
                    "audio/mp3", "123.mp3");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The interval is divided by 1000 with integer division, e.g. 4500 becomes 4.
        HashMap<String, Object> params = getParams(1, null, sizeBody, groupId, intervalTime / 1000);
        String inputName = "discuss_content";

        httpRequestUtil.uploadAudio_HTTP(webUrl, params, audioPath, inputName, true);
    }

    /**
     * Reads the group id from the group field, so getGroupDiscuss must have set it earlier.
     */
    private void getLetterFromJson(JSONObject jsonObject) {
        final LetterMessage letter = new LetterMessage();
        try {

            JSONObject contentObject = jsonObject.getJSONObject("data");
            letter.setIndex_id(contentObject.getInt("discuss_id"));
            letter.setGroupId(group.getGroupId());
            letter.setUserId(contentObject.getInt("user_id"));
            letter.setType(contentObject.getInt("discuss_type"));
            letter.setMessage(contentObject.getString("discuss_content"));
            letter.setMessage_length(contentObject.getInt("discuss_content_length"));
            letter.setCreate_time(contentObject.getInt("create_time"));
            // The server's creation time becomes the stored update time for the group.
            controllerDao.updateUpdateTime("discuss", contentObject.getInt("create_time"), group.getGroupId());
            letter.setReadState(0);

            letter.setOwnerId(AppApplication.consumer.getUserId());
            letter.setNickname(AppApplication.consumer.getNickname());
            letter.setLevel(AppApplication.consumer.getLevel());
            letter.setAvatar(AppApplication.consumer.getAvatar());

            // Stores and delivers the message off the calling thread, as sendDiscuss does.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    discussList.clear();
                    discussList.add(letter);
                    discussDao.insert(discussList, (int) AppApplication.consumer.getUserId());
                    Message message = new Message();
                    message.obj = discussList;
                    handler.sendMessage(message);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
            discussInterface.failed("服务器返回错误");
        }
    }


    /**
     * Builds seven key=value strings and hashes them with MD5.getMD5Str to form the sign; for
     * audio the content string comes from sizeBody's toString. The same values plus the sign go
     * into the map, and the sign stays null if hashing throws.
     */
    private HashMap<String, Object> getParams(int type, String message, InputStreamKnownSizeBody sizeBody, long groupId, long commentLength) {
        String[] sss = new String[7];
        sss[0] = "api_user=ios_280";
        sss[1] = "from=android";
        sss[2] = "user_id=" + AppApplication.consumer.getUserId();
        sss[3] = "group_id=" + groupId;
        sss[4] = "discuss_type=" + type;
        if(message == null) {
            sss[5] = "discuss_content=" + sizeBody;
        } else {
            sss[5] = "discuss_content=" + message;
        }
        sss[6] = "discuss_content_length=" + commentLength;

        String md5 = null;
        try {
            md5 = MD5.getMD5Str(sss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("discuss_type", type);
        params.put("group_id", groupId);
        params.put("user_id", AppApplication.consumer.getUserId());
        params.put("from", "android");
        params.put("api_user", "ios_280");
        params.put("discuss_content_length", commentLength);

        if (message == null) {
            params.put("discuss_content", sizeBody);
        } else {
            params.put("discuss_content", message);
        }
        params.put("sign", md5);
        return params;
    }

    @Override
    public void requestSucceedResult(String url, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            getLetterFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            discussInterface.failed("服务器返回错误");
        }
    }

    @Override
    public void requestFailureMessage(String url, RequestFailureCode failureCode) {
        discussInterface.failed("发送失败");
    }

    @Override
    public void uploadProgress(String webUrl, int progress) {

    }

}
