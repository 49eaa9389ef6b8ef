/*
 * Keeps a device group's discussion messages in step between the local ChatDao store and the
 * server, and posts new text or voice messages. getGroupDiscuss returns a cached page of 20 at
 * once. When the stored update time is stale, it fetches the full id list and then pulls message
 * details in batches of up to 50 through this object's own success callback, saving each batch. A
 * voice post runs through uploadAudio, then the HTTP reply in requestSucceedResult, then
 * sendVoiceDiscuss, passing serialNum, discussLength, voiceMd5 and sendCallback along in fields.
 * Because this state is shared, a second load or voice send started before the first ends
 * overwrites it.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwAddDiscussReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteDiscussReq;
import Jjd.messagePush.vo.hardware.req.HwDiscussListReq;
import Jjd.messagePush.vo.hardware.req.HwDiscussNewReq;
import Jjd.messagePush.vo.hardware.req.HwGroupInitReq;
import Jjd.messagePush.vo.hardware.req.HwIncClearReq;
import Jjd.messagePush.vo.hardware.resp.HwAddDiscussResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteDiscussResp;
import Jjd.messagePush.vo.hardware.resp.HwDiscussListResp;
import Jjd.messagePush.vo.hardware.resp.HwDiscussNewResp;
import Jjd.messagePush.vo.hardware.resp.HwGroupInitResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.ChatDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.dao.GroupDao;
import com.galvivan.models.callback.ListResultCallback;
import com.galvivan.models.privateletter.PrivateLetterCountCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HwGroupDiscussModel implements OnMinaCallBackInterface, ApiRequestClient.RequestCallback2 {
    private GroupInfo group;
    private long userId;
    private Context context;
    /**
     * Counts batch replies since the last refresh began. getGroupDiscuss resets it to 0, so only
     * the first batch (count 1) shows the first page and reports a server or parse failure. Socket
     * failures are only reported while it is still 0.
     */
    private int initCount;
    private ConfigStore controllerDao;
    private ChatDao discussDao;
    private ApiRequestClient httpRequestUtil;
    private GroupDao hwGroupDao;
    /**
     * sendVoiceDiscuss also reuses this list to hold just the message it posted. Once it is
     * filled, initGroupDiscuss no longer posts the local page when the id queue runs out.
     */
    private List<PrivateMessage> discussList;//语音群讨论
    // 本地群讨论callback
    private ListResultCallback getDiscussCallback;
    private int page;
    /**
     * Ids still waiting to be fetched in the current refresh. Each batch reply removes the ids it
     * asked for before the remainder is requested.
     */
    private List<Long> liveList;
    /**
     * Ids of the batch in flight: the last 50 of the queue, or all of it when 50 or fewer remain.
     * It may be a subList view of the list passed to initGroupDiscuss.
     */
    private List<Long> reqList;
    /**
     * Set by uploadAudio and read by sendVoiceDiscuss after the upload reply, since the HTTP
     * callback does not carry it.
     */
    private String serialNum;
    /**
     * MD5 of the audio file. It is used both as the upload key and as the key under which the
     * server's JSON data returns the stored path.
     */
    private String voiceMd5;
    private ListResultCallback sendCallback;
    /**
     * Raw length given to sendLetter. sendVoiceDiscuss divides it by 1000, so 4500 is sent and
     * stored as 4.
     */
    private long discussLength;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this model, so the
     * model must be built on a thread with a Looper. Messages carry a list for getDiscussCallback,
     * and worker threads post send results here so callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only initGroupDiscuss and success send messages here, and both run after
            // getGroupDiscuss has set getDiscussCallback.
            getDiscussCallback.success((List<PrivateMessage>) msg.obj);
        }
    };
    /**
     * Relative upload path given to ApiRequestClient.uploadFiles; its reply arrives in
     * requestSucceedResult.
     */
    private String uploadVoiceUrl = "app/api_web/upload/file";

    public HwGroupDiscussModel(Context context) {
        this.context = context;
        controllerDao = ConfigStore.getInstance(context);
        discussDao = ChatDao.getInstance(context);
        hwGroupDao = GroupDao.getInstance(context);
        discussList = new ArrayList<PrivateMessage>();
        // Registers this model as the request callback, so upload replies come back through
        // requestSucceedResult and requestFailureMessage.
        httpRequestUtil = new ApiRequestClient(this);
        liveList = new ArrayList<>();
        reqList = new ArrayList<>();
    }

    /**
     * 获取群讨论
     *
     * @param group    硬件群对象
     * @param userId   用户ID
     * @param page     当前页码
     * @param isUpdate 是否强制更新
     * @param linerFlag 为true时不返回本地列表并强制更新
     * @param getCallback 结果回调
     */
    public void getGroupDiscuss(GroupInfo group, long userId, int page,
                                boolean isUpdate, boolean linerFlag, ListResultCallback getCallback) {
        this.page = page;
        this.group = group;
        this.userId = userId;
        this.getDiscussCallback = getCallback;
        // Seconds since the epoch, to compare with the stored update time and the refresh interval
        // for this device.
        long currTime = new Date().getTime() / 1000;
        // Unless linerFlag is set, the cached page of 20 goes back at once, before any server
        // refresh, so a later refresh may call the same callback again.
        if (!linerFlag) {
            //返回本地群讨论的列表
            List<PrivateMessage> localDiscussList = discussDao.getDiscussList(group.getDevice().getSerialNum(), page, 20, AppApplication.currentUser.getUserId());
            getCallback.success(localDiscussList);
        }
        // Only the first page can trigger a server refresh; later pages come from the local store
        // alone.
        if (page <= 1) {
            long scussTime = Long.parseLong(this.controllerDao.getUpdateTime("hwgroup_discuss", group.getDevice().getSerialNum()));//时间戳
            // A refresh runs when no time was stored (0), when the stored time is older than the
            // interval, or when forced. Example: stored 1000, now 1400, interval 300 gives 400 >
            // 300, so it refreshes.
            if (scussTime == 0 || currTime - scussTime > controllerDao.getUpdateInterval("hwgroup_discuss", group.getDevice().getSerialNum()) || isUpdate || linerFlag) {
                // Reset so the first batch reply counts as 1 and drives the first-page display.
                initCount = 0;
                initGroupDiscussId(scussTime);
            }
        }

    }

    private void initGroupDiscussId(long reqTime) {
        // lastUpdateTime 0 asks for the whole id list rather than changes since a given time.
        HwGroupInitReq discussInitReq = new HwGroupInitReq.Builder().userId(userId).serialNum(group.getDevice().getSerialNum()).lastUpdateTime(0l).build();
        // This reply goes to the anonymous callback, not to this object, so initCount is untouched
        // until the batch requests begin.
        SocketManager.getInstance(context).sendRequest(-267259866, discussInitReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                if (getDiscussCallback != null) {
                    getDiscussCallback.loading();
                }
            }

            @Override
            public void success(MsgCmdVo data) {
                // Replies of any other message type are ignored.
                if (data.getMsgType() == -267259866) {
                    try {
                        HwGroupInitResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), HwGroupInitResp.class);
                        if (resp.state == 200l) {
                            List<Long> discussIdList = resp.discussIdArray;
                            //id列表为空时，返回空列表
                            if (discussIdList == null || discussIdList.isEmpty()) {
                                if (getDiscussCallback != null) {
                                    getDiscussCallback.success(new ArrayList<PrivateMessage>());
                                }
                            } else {
                                // Starts batch loading; each batch reply arrives in this object's
                                // success.
                                initGroupDiscuss(discussIdList);
                            }
                        } else {
                            getDiscussCallback.failed(resp.msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        getDiscussCallback.failed("更新群讨论失败");
                    }
                }
            }

            @Override
            public void failed(int errorId) {
                String errorMessage = "";
                // Codes 503 and 504 get their own messages, while 501 and any other code use the
                // connect-fail text. The message stays empty when context is null.
                switch (errorId) {
                    case 503:// 服务器连接超时,请稍后重试
                        if (context != null)
                            errorMessage = context.getString(R.string.overTime);
                        break;
                    case 504:// 没有网络连接,请检查网络
                        if (context != null)
                            errorMessage = context.getString(R.string.noNetwork);
                        break;
                    case 501:// 连接失败,请重试!
                    default:
                        if (context != null)
                            errorMessage = context.getString(R.string.connectFail);
                        break;
                }
                if (getDiscussCallback != null) {
                    getDiscussCallback.failed(errorMessage);
                }
            }
        });
    }

    private void initGroupDiscuss(List<Long> discussIdList) {
        //复制传入的列表，避免直接修改原列表
        liveList.clear();
        liveList.addAll(discussIdList);
        if (!discussIdList.isEmpty()) {
            // Takes the newest 50 from the end. Example: 120 ids are fetched as indexes 70 to 119
            // first; the 70 left then give 20 to 69, and the final 20 go in one request.
            if (discussIdList.size() > 50) {
                reqList = discussIdList.subList(discussIdList.size() - 50, discussIdList.size());
            } else {
                reqList = discussIdList;
            }
            HwDiscussListReq discussListReq = new HwDiscussListReq.Builder().serialNum(group.getDevice().getSerialNum()).discussIdArray(reqList).userId(userId).build();
            // Passes this object as the callback, so the reply lands in success, which queues the
            // next batch.
            SocketManager.getInstance(context).sendRequest(-267259851, discussListReq.toByteArray(), this);
        } else {
            // Reached when the queue has been emptied by the last batch. The local page is then
            // posted through the handler so getDiscussCallback runs on the handler's thread.
            if (discussList == null || discussList.size() == 0) {
                List<PrivateMessage> privateLetters = discussDao.getDiscussList(group.getDevice().getSerialNum(), page, 20, AppApplication.currentUser.getUserId());
                Message msg = handler.obtainMessage();
                msg.obj = privateLetters;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void loading() {
    }

    @Override
    public void success(MsgCmdVo data) {
        try {
            // Counted before the type check, so every reply advances the count, including
            // unrelated types and ones that fail to parse.
            initCount++;
            if (data.getMsgType() == -267259851) {
                HwDiscussListResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), HwDiscussListResp.class);
                if (resp.state == 200l) {
                    List<HwDiscussListResp.ObjDiscuss> objDicuss = resp.result.objDiscuss;
                    // Records the server's request time as the new update time, so getGroupDiscuss
                    // calls within the interval skip the refresh.
                    controllerDao.setUpdateTime("hwgroup_discuss", resp.result.thisReqTime, group.getDevice().getSerialNum());
                    List<PrivateMessage> lettersList = new ArrayList<PrivateMessage>();
                    PrivateMessage letter;
                    for (int k = 0; k < objDicuss.size(); k++) {
                        HwDiscussListResp.ObjDiscuss objDiscuss = objDicuss.get(k);
                        letter = new PrivateMessage();
                        letter.setSerialNum(group.getDevice().getSerialNum());
                        letter.setUserId(objDiscuss.userId);
                        letter.setNickname(objDiscuss.nickname);
                        letter.setAvatar(objDiscuss.avatar);
                        letter.setLevel(objDiscuss.level);
                        letter.setDiscussId(objDiscuss.discussId);
                        letter.setDiscussType(objDiscuss.discussType);
                        letter.setContent(objDiscuss.discussContent);
                        // Lengths over 1000 are divided by 1000 and others are kept: 4500 becomes
                        // 4, while 800 stays 800.
                        letter.setDiscussLength(objDiscuss.discussLength > 1000 ?
                                objDiscuss.discussLength / 1000 :
                                objDiscuss.discussLength);
                        letter.setCreateTime(objDiscuss.createTime);
                        lettersList.add(letter);
                    }
                    if (lettersList.size() > 0)
                        discussDao.saveDiscussList(lettersList, AppApplication.currentUser.getUserId());
                    //直接显示前20条数据
                    if (initCount == 1) {
                        List<PrivateMessage> privateLetters = discussDao.getDiscussList(group.getDevice().getSerialNum(), page, 20, AppApplication.currentUser.getUserId());
                        Message msg = handler.obtainMessage();
                        msg.obj = privateLetters;
                        msg.sendToTarget();
                    }
                    // did is a primitive long, so remove boxes it and removes that id value, not
                    // the element at an index.
                    for (Long dIdLong : reqList) {
                        long did = dIdLong;
                        liveList.remove(did);
                    }
                    // A fresh copy is passed so the next reqList views this copy rather than
                    // liveList, which initGroupDiscuss clears and refills. The chain ends when the
                    // copy is empty.
                    List<Long> list = new ArrayList<>();
                    list.addAll(liveList);
                    initGroupDiscuss(list);
                } else {
                    // A non-200 state sends no further request, so ids still queued are not
                    // fetched. Only the first batch reports it.
                    if (initCount == 1) {
                        if (getDiscussCallback != null) {
                            getDiscussCallback.failed(resp.msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing result or a parse error, ends the batch chain; only
            // the first batch reports it.
            e.printStackTrace();
            if (initCount == 1) {
                if (getDiscussCallback != null) {
                    getDiscussCallback.failed("解析错误");
                }
            }
        }

    }

    @Override
    public void failed(int errorId) {
        String errorMessage = "";
        // Unknown codes leave the message empty.
        switch (errorId) {
            case 501:// 连接失败,请重试!
                if (context != null)
                    errorMessage = context.getString(R.string.connectFail);
                break;
            case 503:// 服务器连接超时,请稍后重试
                if (context != null)
                    errorMessage = context.getString(R.string.overTime);
                break;
            case 504:// 没有网络连接,请检查网络
                if (context != null)
                    errorMessage = context.getString(R.string.noNetwork);
                break;
            default:
                break;
        }
        // Reported only before any batch reply has arrived. Once batches have started, a dropped
        // connection ends the refresh without notice.
        if (initCount == 0) {
            if (getDiscussCallback != null) {
                getDiscussCallback.failed(errorMessage);
            }
        }

    }

    //发布新的讨论
    public void sendLetter(String content, String audioFilePath, long audioLen, String serialNum,
                           long disType, ListResultCallback callback) {
        // Resets page so later local reads by initGroupDiscuss or success return the first page.
        page = 1;
        callback.loading();
        sendCallback = callback;
        // Type 1 is voice: the file is uploaded first and the message is sent from
        // requestSucceedResult. Every other type goes straight to the socket with length 0.
        if (disType == 1) {
            uploadAudio(audioFilePath, audioLen, serialNum, sendCallback);
        } else {
            final String finalContent = content;
            final String finalSerialNum = serialNum;
            final long finalType = disType;
            HwAddDiscussReq addDiscussReq = new HwAddDiscussReq.Builder()
                    .serialNum(serialNum)
                    .userId(AppApplication.currentUser.getUserId())
                    .discussType(disType)
                    .discussContent(content)
                    .discussLength(0l).build();
            SocketManager.getInstance(context).sendRequest(-267259850, addDiscussReq.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {
                    callback.loading();
                }

                @Override
                public void success(MsgCmdVo data) {
                    try {
                        HwAddDiscussResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), HwAddDiscussResp.class);
                        if (resp.state == 200l) {
                            final PrivateMessage letter = new PrivateMessage();
                            // The server's discussId doubles as the messageId of the local row.
                            letter.setDiscussId(resp.result.discussId);
                            letter.setMessageId(resp.result.discussId);
                            letter.setSerialNum(finalSerialNum);
                            letter.setUserId(AppApplication.currentUser.getUserId());
                            letter.setDiscussType(finalType);
                            letter.setContent(finalContent);
                            letter.setDiscussLength(0l);
                            letter.setCreateTime(resp.result.createTime);
                            // Reads the group field set by the last getGroupDiscuss call, so that
                            // call must have run first. The message's createTime becomes the
                            // update time.
                            controllerDao.setUpdateTime("hwgroup_discuss", resp.result.createTime, group.getDevice().getSerialNum());
                            letter.setReadState(0l);
                            letter.setOwnerId(AppApplication.currentUser.getUserId());
                            letter.setNickname(AppApplication.currentUser.getNickname());
                            letter.setAvatar(AppApplication.currentUser.getAvatar());
                            letter.setLevel(AppApplication.currentUser.getLevel());
                            // The save runs off the socket callback thread, and handler.post
                            // returns the one-item list to the caller on the handler's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final List<PrivateMessage> letterList = new ArrayList<PrivateMessage>();
                                    letterList.add(letter);
                                    discussDao.saveDiscussList(letterList, AppApplication.currentUser.getUserId());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null)
                                                callback.success(letterList);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // Any non-200 state is reported as the user not being in the group.
                            Log.i("硬件群讨论", "发送失败:用户不在群内");
                            if (callback != null)
                                callback.failed("用户不在群内");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.failed("发送失败");
                    }

                }

                @Override
                public void failed(int errorId) {
                    Log.i("硬件群讨论", "发送失败:" + errorId);
                    // Code 504 gives the no-network text; any other code gives a generic send
                    // failure.
                    if (errorId == 504) {
                        if (callback != null)
                            callback.failed("没有网络连接，请检查网络");
                    } else {
                        if (callback != null)
                            callback.failed("发送失败");
                    }
                }
            });
        }
    }

    private void sendVoiceDiscuss(String audioFilePath) {
        // Sends the server path returned by the upload as content, with the length divided by 1000
        // (4500 to 4). It uses the serialNum and discussLength stored by uploadAudio.
        HwAddDiscussReq addDiscussReq = new HwAddDiscussReq.Builder()
                .serialNum(serialNum)
                .userId(AppApplication.currentUser.getUserId())
                .discussType(1l)
                .discussContent(audioFilePath)
                .discussLength(discussLength / 1000).build();
        SocketManager.getInstance(context).sendRequest(-267259850, addDiscussReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo data) {
                try {
                    HwAddDiscussResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), HwAddDiscussResp.class);
                    if (resp.state == 200l) {
                        final PrivateMessage letter = new PrivateMessage();
                        letter.setDiscussId(resp.result.discussId);
                        letter.setSerialNum(serialNum);
                        letter.setUserId(AppApplication.currentUser.getUserId());
                        letter.setDiscussType(1l);
                        // The reply's discussContent passes through AppConfig.getFileUrl before
                        // being stored as the message content.
                        String audioServerPath = AppConfig.getFileUrl(resp.result.discussContent);
                        letter.setContent(audioServerPath);
                        letter.setDiscussLength(discussLength / 1000);
                        letter.setCreateTime(resp.result.createTime);
                        // Uses the group field from the last getGroupDiscuss call, as sendLetter
                        // does.
                        controllerDao.setUpdateTime("hwgroup_discuss", resp.result.createTime, group.getDevice().getSerialNum());
                        letter.setReadState(0l);
                        letter.setOwnerId(AppApplication.currentUser.getUserId());
                        letter.setNickname(AppApplication.currentUser.getNickname());
                        letter.setAvatar(AppApplication.currentUser.getAvatar());
                        letter.setLevel(AppApplication.currentUser.getLevel());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces discussList with just this message and passes that same
                                // list to sendCallback, so from then on it is not empty for
                                // initGroupDiscuss.
                                discussList.clear();
                                discussList.add(letter);
                                discussDao.saveDiscussList(discussList, (int) AppApplication.currentUser.getUserId());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendCallback.success(discussList);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        Log.i("硬件群讨论", "发送失败:用户不在群内");
                        if (sendCallback != null)
                            sendCallback.failed("用户不在群内");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (sendCallback != null)
                        sendCallback.failed("发送失败");
                }
            }

            @Override
            public void failed(int errorId) {
                Log.i("硬件群讨论", "发送失败:" + errorId);
                if (sendCallback != null) {
                    if (errorId == 504)
                        sendCallback.failed("没有网络连接，请检查网络");
                    else
                        sendCallback.failed("发送失败");
                }
            }
        });
    }

    /**
     * 删除讨论
     */
    public void deleteDiscuss(final long discussId, final String serialNum, long userId,
                              final PrivateLetterCountCallback callback) {
        HwDeleteDiscussReq.Builder request = new HwDeleteDiscussReq.Builder();
        request.deleteDiscussId(discussId);
        request.serialNum(serialNum);
        request.userId(userId);
        SocketManager.getInstance(context).sendRequest(-267259818, request.build().toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo data) {
                // Replies of other message types are ignored, and the callback is not called.
                if (data.getMsgType() == -267259818) {
                    try {
                        HwDeleteDiscussResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), HwDeleteDiscussResp.class);
                        if (resp.state == 200l) {
                            // The local row is deleted only after the server confirms; the
                            // callback receives the id cast to int.
                            discussDao.deleteDiscuss(discussId, serialNum, AppApplication.currentUser.getUserId());
                            if (callback != null)
                                callback.success((int) discussId);
                        } else {
                            if (callback != null)
                                callback.failed(resp.msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.failed("删除失败");
                    }
                }
            }

            @Override
            public void failed(int errorId) {
                if (callback != null) {
                    if (errorId == 504)
                        callback.failed("没有网络连接，请检查网络");
                    else
                        callback.failed("删除失败");
                }

            }
        });
    }

    /**
     * Changes only the local read state; nothing is sent to the server.
     */
    public void updateReadState(String serialNum, long discussId, long userId) {
        discussDao.updateReadState(discussId, serialNum, userId);
    }

    private void uploadAudio(String audioFilePath, long audioLen, String serialNum,
                             ListResultCallback callback) {
        // These fields carry the send across the HTTP round trip to requestSucceedResult and
        // sendVoiceDiscuss.
        this.sendCallback = callback;
        this.serialNum = serialNum;
        this.discussLength = audioLen;
        File audioFile = new File(audioFilePath);
        // A missing file fails at once and no upload starts.
        if (!audioFile.exists()) {
            Log.i("硬件群讨论", "发送失败:声音文件不存在");
            callback.failed("声音文件不存在");
        } else {
            // md5Str is only logged; a read error leaves it null and the upload still goes on
            // using voiceMd5.
            String md5Str = null;
            try {
                md5Str = FileUtil.getMd5(audioFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("硬件群讨论", "MD5--str:" + md5Str + ":路径--" + audioFilePath);
            // voiceMd5 is the key of the file map and the value of the "file" type entry, and
            // requestSucceedResult reads the returned path under the same key.
            voiceMd5 = FileUtil.getMd5(audioFile);
            Map<String, String> fliesMap = new HashMap<>();
            fliesMap.put(voiceMd5, audioFilePath);
            String url = voiceMd5;
            Map<String, String> txt = new HashMap<>();
            Map<String, String> fliesTypes = new HashMap<>();
            fliesTypes.put("file", url);
            String pwd = voiceMd5;
            Log.i("硬件群讨论", "MD5:" + pwd + ":路径--" + audioFilePath);
            //上传文件
            int seconds = (int) audioLen;
            httpRequestUtil.uploadFiles(uploadVoiceUrl, voiceMd5, seconds, fliesMap, fliesTypes, txt, false, true);
        }
    }

    @Override
    public void requestSucceedResult(String url, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                // On code 200 the data object maps voiceMd5 to the stored path, which becomes the
                // discussion content.
                String audioFilePath = jsonObject.getJSONObject("data").getString(voiceMd5);
                sendVoiceDiscuss(audioFilePath);
            } else {
                String msg = jsonObject.getString("msg");
                sendCallback.failed(msg);
            }
        } catch (Exception e) {
            // Any JSON error, such as a missing code or key, is reported as a server error.
            e.printStackTrace();
            Log.i("硬件群讨论", "上传失败:服务器返回错误");
            sendCallback.failed("服务器返回错误");
        }
    }

    @Override
    public void requestFailureMessage(String url, HttpError errorId) {
        // Any HTTP failure ends the voice send with a generic message.
        sendCallback.failed("发送失败");
        Log.i("硬件群讨论", "上传失败:" + errorId);
    }

    /**
     * Upload progress is not forwarded to any callback.
     */
    @Override
    public void uploadProgress(String url, int progress) {
    }

    //讨论更新
    public void groupDiscussUpdate(long userId, final ListResultCallback getCallback) {
        // Asks for new discussions across all of the user's devices; no serial number is given.
        HwDiscussNewReq discussNewReq = new HwDiscussNewReq.Builder().userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267259783, discussNewReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo data) {
                try {
                    HwDiscussNewResp resp = IoHandler.getInstance().wire.parseFrom(data.getMsg(), HwDiscussNewResp.class);
                    List<HwDiscussNewResp.ObjHw> discussList = resp.result.objHw;
                    final String[] fields = new String[]{"newMessage"};
                    final String[] values = new String[]{"3"};
                    for (int i = 0; i < discussList.size(); i++) {
                        // Each listed device's update time is set to the server's request time,
                        // even when it has no new messages.
                        controllerDao.setUpdateTime("hwgroup_discuss", resp.result.thisReqTime, discussList.get(i).serialNum);
                        List<HwDiscussNewResp.ObjDiscuss> objDicuss = discussList.get(i).objDiscuss;
                        HwDiscussNewResp.ObjDiscuss objDiscuss;
                        final List<PrivateMessage> lettersList = new ArrayList<PrivateMessage>();
                        PrivateMessage letter;
                        final String seNum = discussList.get(i).serialNum;
                        // Devices without new messages are skipped, so the callback and the
                        // newMessage field update happen once per device that has some.
                        if (objDicuss.size() > 0) {
                            for (int k = 0; k < objDicuss.size(); k++) {
                                objDiscuss = objDicuss.get(k);
                                letter = new PrivateMessage();
                                letter.setSerialNum(discussList.get(i).serialNum);
                                letter.setUserId(objDiscuss.userId);
                                letter.setNickname(objDiscuss.nickname);
                                letter.setAvatar(objDiscuss.avatar);
                                letter.setLevel(objDiscuss.level);
                                letter.setDiscussId(objDiscuss.discussId);
                                letter.setDiscussType(objDiscuss.discussType);
                                letter.setContent(objDiscuss.discussContent);
                                // Same length rule as in success: over 1000 is divided by 1000, so
                                // 4500 becomes 4.
                                letter.setDiscussLength(objDiscuss.discussLength > 1000 ?
                                        objDiscuss.discussLength / 1000 :
                                        objDiscuss.discussLength);
                                letter.setCreateTime(objDiscuss.createTime);
                                lettersList.add(letter);
                            }
                            if (lettersList.size() > 0)
                                discussDao.saveDiscussList(lettersList, userId);
                            if (getCallback != null) {
                                // Gets null instead of the list; the messages are already in the
                                // local store for the caller to read.
                                getCallback.success(null);
                            }
                            if (hwGroupDao != null) {
                                hwGroupDao.updateFields(fields, values, seNum, AppApplication.currentUser.getUserId());
                            }
                        }
                    }
                    HrrdwareIncClear(3, userId);
                } catch (Exception e) {
                    // Any exception, including a null result, gives failed with an empty message.
                    // Devices handled before the error stay saved.
                    if (getCallback != null) {
                        getCallback.failed("");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorId) {
                // Socket failures also give an empty message, with no code-specific text.
                if (getCallback != null) {
                    getCallback.failed("");
                }
            }
        });
    }

    /**
     * 构建清空硬件消息计数的请求（未发送）
     */
    private void HrrdwareIncClear(int clearType, long userId) {
        new HwIncClearReq.Builder().clearType(clearType).userId(userId).build();
    }
}
