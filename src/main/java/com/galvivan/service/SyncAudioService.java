/*
 * Uploads a draft voice recording to the server and then publishes it over the socket connection.
 * startSync marks the draft as syncing (state 1), saves that to the draft store, and starts
 * SyncThread. SyncThread hashes the file and posts the hash to the check endpoint.
 * requestSucceedResult then either publishes at once with the hash, when the server reports the
 * file exists, or uploads the file. Upload results and progress return through the
 * ApiRequestClient callbacks, and syncFinished sends the release request. Outcomes reach listeners
 * as AudioEvent posts with type 700, 701 or 702. mDraftVoice and mVoiceMd5 are shared fields, so a
 * second startSync before the first ends changes what the pending callbacks act on.
 */
package com.galvivan.service;

import Jjd.messagePush.vo.voice.req.AppReleaseVoiceReq;
import Jjd.messagePush.vo.voice.resp.AppReleaseVoiceResp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.entity.Applicant;
import com.galvivan.model.AudioEvent;
import com.galvivan.model.VoiceRecord;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * service组件，同步语音，音频文件同步到服务器
 */
public class SyncAudioService extends Service implements ApiRequestClient.RequestCallback {

    /**
     * Responses are routed by comparing the callback's urlStr with this exact string, so it must
     * match what SyncThread passes to postForm.
     */
    private String MD5_VERIFY_URL = "galvivan/api_web/upload/voice_file_hash_check"; // 音频文件哈希检验
    private LocalVoiceStore mDraftVoiceDao;
    private SyncThread mSyncThread;
    /**
     * Draft being synced; SyncThread and all the network callbacks read and mutate it.
     */
    private Applicant mDraftVoice;
    /**
     * Computed on SyncThread. It is used as the hash-check parameter, as the upload file key, and
     * as the key to read the server path from the upload response.
     */
    private String mVoiceMd5;
    private ApiRequestClient requestUtil; //网络请求处理
    private SyncServiceBinder mSyncBinder;
    private PublishedVoiceDao mReleaseVoiceDao;

    @Override
    public void onCreate() {
        // The service itself receives the request results as the RequestCallback.
        requestUtil = new ApiRequestClient(this);
        mDraftVoiceDao = new LocalVoiceStore(this);
        mReleaseVoiceDao = new PublishedVoiceDao(this);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Bound clients get the service instance through this binder and call startSync on it
        // directly.
        mSyncBinder = new SyncServiceBinder();
        return mSyncBinder;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始同步语音
     *
     * @param draftVoice
     */
    public void startSync(Applicant draftVoice) {
        mDraftVoice = draftVoice;
        // State 1 is saved before the thread starts, so the draft store shows the draft as syncing
        // while the hash is computed.
        mDraftVoice.setSyncState(1);
        updateSyncState();
        mSyncThread = new SyncThread();
        mSyncThread.start();
    }

    /**
     * A null result on either URL does nothing, which leaves the draft in state 1 with no event
     * posted.
     */
    @Override
    public void requestSucceedResult(String urlStr, String result) {
        // 音频文件哈希检验结果
        if (MD5_VERIFY_URL.equals(urlStr)) {
            if (result != null) {
                try {
                    JSONObject j = new JSONObject(result);
                    int code = j.getInt("code");
                    if (code == 200) {
                        String msg = j.getString("msg");
                        boolean isFileExist = "VOICE_FILE_EXIST".equals(msg);
                        if (isFileExist) {
                            // 服务器已有该文件：不再上传，以文件哈希发布
                            syncFinished(mVoiceMd5);
                        } else {
                            uploadVoiceFile();
                        }
                    } else {
                        // Any code other than 200, and any parse error below, falls back to a full
                        // upload rather than failing.
                        uploadVoiceFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadVoiceFile();
                }
            }
        } else if ("galvivan/api_web/upload/file".equals(urlStr)) {
            if (result != null) { //上传文件完成
                try {
                    JSONObject j = new JSONObject(result);
                    int code = j.getInt("code");
                    if (code == 200) {
                        JSONObject data = j.getJSONObject("data");
                        // The data object is keyed by the file's MD5 (the same key used in
                        // uploadVoiceFile); its value is the server path given to the release
                        // request.
                        syncFinished(data.getString(mVoiceMd5)); //音频文件指定地址路径
                    } else if (code == 400) {
                        JSONObject error = j.getJSONObject("error");
                        String error_code = error.getString("code");
                        String error_info = error.getString("msg");
                        // For code 400 the server's own error message becomes the text of the
                        // failure event.
                        syncFailed(error_info);
                    } else {
                        syncFailed("同步失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    syncFailed("同步失败");
                }
            }
        }
    }

    @Override
    public void requestFailureMessage(String urlStr, HttpError e) {
        // The draft goes back to state 0 before branching on the URL, so this also happens when
        // the hash check fails and an upload follows.
        mDraftVoice.setSyncState(0);
        updateSyncState();
        String msg = "";
        if ("galvivan/api_web/upload/file".equals(urlStr)) {//上传文件失败
            if (e != null) {
                // An HttpError constant not listed here leaves msg empty, so the failure event
                // carries an empty message.
                switch (e) {
                    case NETWORK_CONNECT_FAILURE:
                        msg = "网络异常";
                        break;
                    case SERVICE_CONNECT_FAILURE:
                        msg = "服务器连接失败";
                        break;
                    case REQUEST_PARAMES_ERROR:
                        msg = "请求参数错误";
                        break;
                    case RESPONSE_TIMEOUT:
                        msg = "服务器响应超时";
                        break;
                    case OTHER_ERROR:
                        msg = "同步失败";
                        break;
                    default:
                        break;
                }
            } else {
                msg = "同步失败";
            }
            // Type 701 attaches the draft to the event so the receiver knows which draft failed.
            sendSyncMessage(701, msg, 0);
        }else{
            // 哈希检验请求失败后直接上传音频文件
            uploadVoiceFile();
        }
    }


    @Override
    public void uploadProgress(String urlStr, int progress) {
        if ("galvivan/api_web/upload/file".equals(urlStr)) {
            // Only upload progress is forwarded, as type 702; the hash check reports none.
            sendSyncMessage(702, "", progress);
        }
    }


    /**
     * 同步完成：更新草稿状态，删除草稿，以文件地址发布语音
     */
    private void syncFinished(String file_path) {
        // The draft is marked synced (state 2) before the release request is sent, and syncFailed
        // resets it to 0 if publishing fails.
        mDraftVoice.setSyncState(2);
        updateSyncState();
        ArrayList<String> image_list = new ArrayList<String>(); //发布语音需要，图片
        // Name and description are empty, the ids are zero and the picture list is empty; only the
        // user, the path and the duration come from real data.
        AppReleaseVoiceReq mAppReleaseVoiceReq = new AppReleaseVoiceReq.Builder() //语音发布请求数据
                .userId(AppApplication.currentUser.getUserId())
                .voiceName("")
                .voicePath(file_path)
                .voiceDesc("")
                .voiceId(Long.parseLong("0"))
                .groupId(Long.parseLong("0"))
                .activityId(Long.parseLong("0"))
                .voiceLength((long) mDraftVoice.getDuration())
                .voicePic(image_list)
                .build();
        // The same command number is sent as the request type and checked in success() to pick out
        // the matching reply.
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-268046301, mAppReleaseVoiceReq.toByteArray(), new OnMinaCallBackInterface() {

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                // A reply of any other type is ignored, so no event is posted and the draft stays
                // in state 2.
                if (msg.getMsgType() == -268046301) {
                    try {
                        AppReleaseVoiceResp mAppReleaseVoiceResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), AppReleaseVoiceResp.class);
                        if (mAppReleaseVoiceResp.state == 200) {
                            VoiceRecord mVoiceRecord = new VoiceRecord();
                            mVoiceRecord.setVoiceId(mAppReleaseVoiceResp.result.voiceId);
                            mVoiceRecord.setUserId(AppApplication.currentUser.getUserId());
                            mVoiceRecord.setUserName(AppApplication.currentUser.getNickname());
                            mVoiceRecord.setUserAvatar(AppApplication.currentUser.getAvatar());
                            mVoiceRecord.setVoiceType(mDraftVoice.getVoiceType() + "");
                            mVoiceRecord.setVoicePath(AppConfig.getFullUrl(mAppReleaseVoiceResp.result.voicePath));
                            mVoiceRecord.setCreateTime(mDraftVoice.getCreateTime());
                            // Release time is stored in seconds, unlike System.currentTimeMillis.
                            mVoiceRecord.setReleaseTime((System.currentTimeMillis() / 1000));
                            mVoiceRecord.setDuration(mDraftVoice.getDuration());
                            mVoiceRecord.setFileSize(mDraftVoice.getFileSize());
                            mVoiceRecord.setPlayCount(0);
                            mReleaseVoiceDao.saveVoice(mVoiceRecord);
                            // 发布成功后删除草稿，草稿列表收到消息后重新加载
                            mDraftVoiceDao.deleteVoice(mDraftVoice.getCreateTime(), mDraftVoice.getFilePath());
                            sendSyncMessage(700, "同步完成", 100);
                        } else {
                            // The server's state code is passed on but failed() ignores it, so
                            // every failure ends with the same generic message.
                            failed(mAppReleaseVoiceResp.state.intValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed(0);
                    }
                }
            }

            @Override
            public void failed(int code) {
                syncFailed("同步失败");
            }
        });
    }

    /**
     * 上传草稿的音频文件
     */
    private void uploadVoiceFile() {
        Map<String, String> files = new HashMap<String, String>(); //语音文件上传
        // The file map is keyed by the MD5 so the upload response can be read back with the same
        // key.
        files.put(mVoiceMd5, mDraftVoice.getFilePath());
        HashMap<String, String> mediaParams = new HashMap<String, String>();
        Map<String, String> audiosParams = new HashMap<String, String>();
        audiosParams.put("file", mVoiceMd5);
        requestUtil.uploadFiles("galvivan/api_web/upload/file", "", mDraftVoice.getDuration(),
                files, audiosParams, mediaParams, false, true);
    }

    /**
     * Runs the file hashing off the caller's thread. The hash-check request is sent from here and
     * its result arrives through requestSucceedResult or requestFailureMessage.
     */
    class SyncThread extends Thread {

        public SyncThread() {

        }

        // 获取md5,同步音频文件
        @Override
        public void run() {
            if (requestUtil == null) {
                requestUtil = new ApiRequestClient(SyncAudioService.this);
            }
            File voiceFile = new File(mDraftVoice.getFilePath());
            if (voiceFile.exists()) {
                // The hash is stored in the shared field before the request, because later
                // callbacks and uploadVoiceFile read it from there.
                mVoiceMd5 = FileUtil.getMd5(voiceFile);
                Map<String, String> params = new HashMap<String, String>();
                params.put("voice_file_md5", mVoiceMd5);
                requestUtil.postForm(MD5_VERIFY_URL, params);
            } else {
                // A missing file fails at once, without any network request.
                syncFailed("同步失败");
            }
        }
    }

    /**
     * 同步失败：草稿回到未同步状态并通知界面
     */
    private void syncFailed(String info) {
        // Resets to state 0 and posts type 701 with the draft attached.
        mDraftVoice.setSyncState(0);
        updateSyncState();
        sendSyncMessage(701, info, 0);
    }

    /**
     * 更新数据库语音状态
     */
    private void updateSyncState() {
        // Only the syncState column is written; the row is matched by both the draft's id and its
        // create time.
        String[] keys = {"syncState"};
        String[] values = {String.valueOf(mDraftVoice.getSyncState())};
        mDraftVoiceDao.updateVoice(keys, values,
                mDraftVoice.getId(), mDraftVoice.getCreateTime());
    }

    /**
     * 发送消息到事件总线
     *
     * @param uploadState 同步状态
     * @param msg         提示信息
     * @param progress    同步音频的进度
     */
    private void sendSyncMessage(int uploadState, String msg, int progress) {
        // Type 700 carries only the message, 701 the draft and message, and 702 the draft and
        // progress. Any other value posts an event with no fields set. It is sent with post, not
        // postSticky.
        AudioEvent audioEventStickyMessage = new AudioEvent();
        if (uploadState == 700) { //同步语音成功
            audioEventStickyMessage.setType(uploadState);
            audioEventStickyMessage.setMessage(msg);
        } else if (uploadState == 701) { //同步语音失败
            audioEventStickyMessage.setType(uploadState);
            audioEventStickyMessage.setDraftVoice(mDraftVoice);
            audioEventStickyMessage.setMessage(msg);
        } else if (uploadState == 702) { //同步语音进度
            audioEventStickyMessage.setType(uploadState);
            audioEventStickyMessage.setDraftVoice(mDraftVoice);
            audioEventStickyMessage.setProgress(progress);
        }
        EventBus.getDefault().post(audioEventStickyMessage);
    }

    /**
     * 自定义中间对象
     */
    public class SyncServiceBinder extends Binder implements IBinder {
        public SyncAudioService getService() {
            return SyncAudioService.this;
        }
    }
}
