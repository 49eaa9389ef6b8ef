/*
 * Publishes recorded voice clips, with optional pictures, and reports results to one
 * AudioPublishInterface delegate. Public and synced voices go straight to HTTP upload endpoints.
 * Device-bound voices first have the voice file and compressed pictures hashed and uploaded, and
 * the returned file URLs are then sent to the device over the socket connection. HTTP outcomes
 * arrive through the three HttpRequestUtil callbacks, which tell requests apart by comparing the
 * endpoint path. A background thread sends a PCM file to a speech-recognition service and posts
 * the text back through a Handler.
 */
package com.galvivan.models.common;

import Jjd.messagePush.vo.hardware.req.HwReleaseVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwReleaseVoiceResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.models.common.interfaces.AudioPublishInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.CompressPictureUtil;
import com.galvivan.util.HttpRequestUtil;
import com.galvivan.util.MD5;
import com.galvivan.util.MD5Util;
import com.galvivan.util.RequestFailureCode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 录音发布功能类
 */

public class AudioPublishModel implements HttpRequestUtil.HttpRequestResultInterface {

    /**
     * Delegate that receives check, progress, publish and recognition results.
     */
    private AudioPublishInterface impl;
    /**
     * Becomes null after cancelUploadAudio, and the three publish methods rebuild it before use.
     * The callbacks below identify requests by these URL fields, so the same strings must be
     * passed in and compared.
     */
    private HttpRequestUtil requestUtil;
    private Context mContext;
    private String audioPublishUrl = "voice/voice_release_or_synchronize";//发布声音接口

    private String publishSyncedVoiceUrl = "voice/synchronized_voice_release";//发布同步声音接口

    private String uploadVoiceUrl = "galvivan/api_web/upload/file";//上传声音

    private String md5VerifyUrl = "voice/voice_file_hash_check";//验证声音文件是否存在

    /**
     * Hash of the voice file from the last publishVoice call; the upload response's data object is
     * looked up with it as the key.
     */
    private String voiceMd5;
    /**
     * Picture hashes in the order their compressed files were found. The list is cleared on each
     * publishVoice call, and its order sets the order of picture URLs in the socket request.
     */
    private List<String> picMd5List = new ArrayList<>();

    /**
     * The fields below hold publishVoice arguments until the upload response arrives, because the
     * socket request is built in the callback rather than in publishVoice.
     */
    private String mVoiceName;
    private long mVoiceLength;
    private String mVoiceDesc;
    private Group mGroup;
    /**
     * Picks the failure code in showPublishFail: true gives 1 and false gives 2.
     */
    private boolean mGalviVanRecord;

    public AudioPublishModel(Context context, AudioPublishInterface delegate) {
        mContext = context;
        this.impl = delegate;
        requestUtil = new HttpRequestUtil(this);
    }

    /**
     * 请求是否已存在音频
     */
    public void checkAudioExist(String audioMd5) {
        // Sends the user id and file hash together with a sign computed over the same key=value
        // pairs, so the values here and in the signed string must match.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", AppApplication.consumer.getUserId());
        params.put("voice_file_md5", audioMd5);

        String md5 = null;
        StringBuffer s = new StringBuffer();
        s.append("user_id=" + AppApplication.consumer.getUserId() + "|api_user=ios_280|from=android" + "|voice_file_md5=" + audioMd5);

        // Splitting on the pipe gives four pieces; for user 42 they are "user_id=42",
        // "api_user=ios_280", "from=android" and "voice_file_md5=<hash>", and these are what
        // MD5.getMD5Str receives.
        String[] ss = s.toString().split("\\|");
        try {
            // If hashing throws, md5 stays null and the request still goes out with that sign
            // value.
            md5 = MD5.getMD5Str(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("from", "android");
        params.put("api_user", "ios_280");
        params.put("sign", md5);

        // The answer arrives in requestSucceedResult under md5VerifyUrl and is reduced to
        // md5CheckResult(1) or md5CheckResult(0).
        requestUtil.submitHttpRequest_PHP(md5VerifyUrl, params);
    }


    public void startPublishVoice(
            String audioPath,
            ArrayList<String> picList,
            HashMap<String, Object> params,
            boolean completeDeleteVoiceSource,
            boolean galvivanRecord) {
        // Stored so that a later upload failure reports code 1 or 2 through showPublishFail.
        mGalviVanRecord = galvivanRecord;
        if(requestUtil == null){
            requestUtil = new HttpRequestUtil(this);
        }
        //发布公开和同步类声音
        requestUtil.uploadAudio_HTTP(audioPublishUrl, params, audioPath,
                "voice_file", picList, "audio/mp3", "123.mp3", completeDeleteVoiceSource, galvivanRecord);
    }

    //发布同步声音
    public void startPublishSyncedVoice(
            ArrayList<String> picList,
            long voice_id,
            HashMap<String, Object> params) {

        if(requestUtil == null){
            requestUtil = new HttpRequestUtil(this);
        }

        // Uploads only the existing voice id with pictures; a failure on this endpoint reports
        // code 2 whatever mGalviVanRecord holds.
        requestUtil.uploadAudio_HTTP(publishSyncedVoiceUrl, params, voice_id, picList);
    }

    /**
     * Does nothing and calls no delegate method when audioPath is not an existing file. The int
     * audioLength is kept as a long for the socket request.
     */
    public void publishVoice(Group group, String audioPath, String audioName, int audioLength, String audioDesc, ArrayList<String> picList, boolean delete, boolean galvivanRecord) {
        mGroup = group;
        mVoiceName = audioName;
        mVoiceLength = audioLength;
        mVoiceDesc = audioDesc;
        mGalviVanRecord = galvivanRecord;
        File voiceFile = new File(audioPath);
        String md5Str;
        String fileMD5;
        if (voiceFile.exists()) {
            // voiceMap and rarPicMap map each file's hash to its path, so the server can answer
            // with URLs keyed by hash.
            fileMD5 = MD5Util.getFileMD5(voiceFile);
            voiceMd5 = fileMD5;
            Map<String, String> voiceMap = new HashMap<String, String>();
            voiceMap.put(voiceMd5, audioPath);
            // md5Str becomes a comma list with the voice hash first; for example, voice "a" with
            // pictures "b" and "c" gives "a,b,c".
            md5Str = voiceMd5;
            picMd5List.clear();
            Map<String, String> rarPicMap = new HashMap<String, String>();
            if (picList != null && picList.size() > 0) {
                CompressPictureUtil pictureUtil;
                String compressPath;
                File picFile;
                String picMd5;
                for (int i = 0; i < picList.size(); i++) {
                    pictureUtil = new CompressPictureUtil();
                    // Each picture is compressed first and the compressed file is hashed, so that
                    // file is what gets uploaded. If the compressed path does not exist, the
                    // picture is left out of both the list and the map.
                    compressPath = pictureUtil.compressImage(picList.get(i), 100, 800);
                    picFile = new File(compressPath);
                    if (picFile.exists()) {
                        picMd5 = MD5Util.getFileMD5(picFile);
                        md5Str += "," + picMd5;
                        // A picture with the same hash as an earlier one is listed twice here but
                        // stored once in rarPicMap, so its URL appears twice in the request.
                        picMd5List.add(picMd5);
                        rarPicMap.put(picMd5, compressPath);
                    }
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("file", md5Str);
            if (requestUtil == null) {
                requestUtil = new HttpRequestUtil(this);
            }
            // Completion reaches requestSucceedResult under uploadVoiceUrl, which then sends the
            // socket publish request.
            requestUtil.uploadVoice(uploadVoiceUrl, audioName, audioLength, voiceMap, params, rarPicMap, delete, galvivanRecord);
        }
    }

    public void cancelUploadAudio() {
        if (requestUtil != null) {
            // Shuts the client down and drops it; the publish methods create a new one on their
            // next call.
            requestUtil.shutdownHttpClient();
        }
        requestUtil = null;
    }

    /**
     * 百度语音识别pcm文件，结果通过handler回调
     */
    public void getBaiduIdentify(String path){
        // Returns silently for a null path or a missing file, so recognition then gives no
        // callback at all.
        if(path == null) return;
        final File file = new File(path);
        if(file.exists()){
            new Thread(){
                @Override
                public void run() {
                    // Runs off the calling thread because both HTTP calls block. Any exception
                    // leaves pcmResult null and skips the callback.
                    String pcmResult = null;
                    HttpURLConnection conns = null;
                    HttpURLConnection conn = null;

                    try {
                        String getTokenURL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
                        conns = (HttpURLConnection) new URL(getTokenURL).openConnection();
                        // The first call fetches an access token. printResponse returns an empty
                        // string on a non-200 reply, which makes the JSON parse throw and ends the
                        // attempt.
                        JSONObject json2 = new JSONObject(printResponse(conns));
                        String token = json2.getString("access_token");

                        conn = (HttpURLConnection) new URL("http://vop.baidu.com/server_api?cuid=YOUR_CUID&token=" + token).openConnection();
                        conn.setRequestMethod("POST");
                        // The whole file is posted as raw PCM declared at 16000 Hz, after loadFile
                        // reads it fully into memory.
                        conn.setRequestProperty("Content-Type",  "audio/pcm; rate=16000");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        try {
                            wr.write(loadFile(file));
                            wr.flush();
                        } finally {
                            wr.close();
                        }

                        String reString = printResponse(conn);
                        JSONObject json = new JSONObject(reString);
                        JSONArray jarr = json.getJSONArray("result");
                        // Only the first entry of the result array is used as the recognized text.
                        pcmResult = (String) jarr.get(0);
                    } catch (Exception e) {
                    } finally {
                        if (conns != null) {
                            conns.disconnect();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // The text goes through the Handler so the delegate is called on the Handler's
                    // thread instead of this worker thread.
                    if(handler != null && pcmResult != null){
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = pcmResult;
                        handler.sendMessage(message);
                    }
                }

            }.start();
        }
    }
    /**
     * Created at construction with no explicit Looper, so it binds to the constructing thread's
     * Looper. Message what 1 carries the recognized text in obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    impl.baiduIdentifyResult(msg.obj.toString());
                    break;
            }
        }
    };
    private String printResponse(HttpURLConnection conn) throws Exception {

        // Reads the body line by line only for HTTP 200 and adds a carriage return after each
        // line. Any other status, or a null connection, gives an empty string.
        if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();

        }
        return "";
    }

    private byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            // The buffer size is file.length() cast to int. The read is repeated because one read
            // may return fewer bytes than requested.
            long length = file.length();
            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Reaching the end of the stream before the buffer is full throws instead of returning
            // a partly filled array.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

            return bytes;
        } finally {
            is.close();
        }
    }
    @Override
    public void requestSucceedResult(String url, String result) {
        LogUtil.d("respond="+result);

        // Each branch matches the request path; results for other paths are only logged.
        if(md5VerifyUrl.equals(url)){

            if(result != null){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // md5CheckResult(1) is sent only when code is 200 and msg is VOICE_FILE_EXIST.
                    // A different msg, another code, a parse error or a null result all give 0.
                    if (jsonObject.getInt("code") == 200) {
                        String msg = jsonObject.getString("msg");
                        if ("VOICE_FILE_EXIST".equals(msg)) {
                            impl.md5CheckResult(1);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                impl.md5CheckResult(0);
            }else{
                impl.md5CheckResult(0);
            }
        }else if(audioPublishUrl.equals(url) || publishSyncedVoiceUrl.equals(url)){
            // For these two endpoints any success response counts as published, and the body is
            // not inspected.
            impl.publishSucceed();
        }else if(uploadVoiceUrl.equals(url)){
            // A null result for the upload endpoint calls no delegate method.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The data object is keyed by file hash. A missing key for the voice or
                        // any picture throws and is reported as a publish failure.
                        String voiceUrl = dataObject.getString(voiceMd5);
                        List<String> picUrlList = new ArrayList<>();
                        for (String picMd5 :
                                picMd5List) {
                            picUrlList.add(dataObject.getString(picMd5));
                        }
                        // Builds the device publish request from the serial number of the stored
                        // group's device and the fields saved in publishVoice.
                        HwReleaseVoiceReq hwReleaseVoiceReq
                            = new HwReleaseVoiceReq.Builder()
                                .serialNum(mGroup.getHardwareInfo().getSerialNum())
                                .userId(AppApplication.consumer.getUserId())
                                .voiceName(mVoiceName)
                                .voiceLength(mVoiceLength)
                                .voiceDesc(mVoiceDesc)
                                .voicePath(voiceUrl)
                                .voicePic(picUrlList)
                                .build();
                        // The same message type is sent and expected back in success; a reply of
                        // another type calls no delegate method.
                        SocketManager.getInstance(mContext).sendRequest(-267259832,
                                hwReleaseVoiceReq.toByteArray(),
                                new OnMinaCallBackInterface() {
                                    @Override
                                    public void loading() {

                                    }

                                    @Override
                                    public void success(MsgCmdVo msg) {
                                        try {
                                            if (msg.getMsgType() == -267259832) {
                                                HwReleaseVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), HwReleaseVoiceResp.class);

                                                // Only state 200 reports success. Any other state, a
                                                // parse error or a socket failure goes to
                                                // showPublishFail.
                                                if (resp.state == 200L) {
                                                    long voiceId = resp.result.voiceId;
                                                    String voicePath = resp.result.voicePath;
                                                    List<String> voicePic = resp.result.voicePic;
                                                    long createTime = resp.result.createTime;
                                                    impl.publishSucceed();
                                                }else{
                                                    showPublishFail();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            showPublishFail();
                                        }
                                    }

                                    @Override
                                    public void failed(int respCode) {
                                        showPublishFail();
                                    }
                        });
                    } else {
                        showPublishFail();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    showPublishFail();
                }
            }
        }
    }

    /**
     * Reports failure code 1 when the flag saved by the last publish call is set, and 2 otherwise.
     */
    private void showPublishFail(){
        if(mGalviVanRecord){
            impl.publishFail(1);
        }else{
            impl.publishFail(2);
        }
    }

    @Override
    public void requestFailureMessage(String url, RequestFailureCode failureCode) {
        // Failures of the md5 check endpoint are not reported to the delegate.
        if(audioPublishUrl.equals(url) ||uploadVoiceUrl.equals(url)){
            showPublishFail();
        }else if(publishSyncedVoiceUrl.equals(url)){
            impl.publishFail(2);
        }
    }

    @Override
    public void uploadProgress(String url, int progress) {
        // Progress is passed through unchanged for every URL, with no check of which request it
        // belongs to.
        impl.uploadProgress(progress);
    }

    /**
     * Removes every pending message and callback on the Handler, so queued recognition results are
     * not delivered.
     */
    public void release(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
