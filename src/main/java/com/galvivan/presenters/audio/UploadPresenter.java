/*
 * Builds signed parameter maps for uploading a new voice or updating an existing one, and relays
 * song identification results. Hash checks and text recognition go to VoiceUploadModel, which
 * calls back through PublishCallback; baiduIdentifyResult passes non-empty names on to the
 * UploadCallback. uploadVoice and updateVoice send nothing themselves: they hand the finished map
 * to onUploadParams for the caller to submit. release clears the callback so that later
 * identification results are dropped.
 */
package com.galvivan.presenters.audio;

import android.content.Context;
import android.text.TextUtils;

import com.galvivan.application.AppApplication;
import com.galvivan.models.publish.callback.PublishCallback;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.PasswordEncoder;

import java.util.HashMap;

public class UploadPresenter extends BasePresenter implements PublishCallback {
    private VoiceUploadModel uploader;
    private String fileMd5;
    private UploadCallback callback;
    /**
     * Sent as has_uploaded, together with fileMd5, in each new-upload parameter map.
     */
    private int uploaded = 0;

    public UploadPresenter(Context context, UploadCallback callback) {
        super();
        this.uploader = new VoiceUploadModel(context, this);
        fileMd5 = null;
        this.callback = callback;
    }

    public void identifyVoice(String filePathRaw) {
        uploader.checkFileHash(filePathRaw);
    }

    public void identifyVoiceDesc(String voiceDesc) {
        // A null description is ignored, but an empty string is still passed to the model.
        if (voiceDesc != null) {
            uploader.recognizeVoice(voiceDesc);
        }
    }

    public void uploadVoice(int duration, String voiceName, String voiceDesc, long groupId, long activityId) {
        HashMap<String, Object> uploadParams = buildUploadParams(duration, voiceName, voiceDesc, groupId, activityId,
                uploaded, fileMd5);
        callback.onUploadParams(uploadParams);
    }

    public void updateVoice(long voiceId, String voiceName, String voiceDesc, long groupId, long activityId) {
        HashMap<String, Object> updateParams = buildUpdateParams(voiceId, voiceName, voiceDesc, groupId, activityId);
        callback.onUploadParams(updateParams);
    }

    /**
     * 创建上传的参数
     */
    private HashMap<String, Object> buildUploadParams(int duration, String voiceName, String voiceDesc, long groupId,
                                                      long activityId, int uploaded, String fileMd5) {
        HashMap<String, Object> params = new HashMap<>();
        // The signed text lists each field as key=value joined by '|' in a fixed order, and the
        // map carries the same values.
        StringBuffer signRaw = new StringBuffer();
        signRaw.append("user_id=" + AppApplication.account.getUserId() + "|api_user=ios_280|from=android|" +
                "voice_name=" + voiceName + "|voice_length=" + duration + "|group_id=" + groupId
                + "|activity_id=" + activityId + "|has_uploaded=" + uploaded
                + "|ori_voice_file_md5=" + fileMd5);
        // The description enters both the signature and the map only when non-empty, so the two
        // stay in step; e.g. user 42, name "hi", 30 s, group 1, activity 0 gives nine pieces
        // without a description and ten with one.
        if (voiceDesc != null && voiceDesc.length() > 0) {
            signRaw.append("|voice_desc=" + voiceDesc);
            params.put("voice_desc", voiceDesc);
        }
        // split takes a regex, so the bar is escaped; a '|' inside a name or description yields
        // extra pieces in the array.
        String sign = PasswordEncoder.sign(signRaw.toString().split("\\|"));
        params.put("has_uploaded", uploaded);
        // String concatenation writes a null fileMd5 as the text "null" in the signed string,
        // while the map stores null itself.
        params.put("ori_voice_file_md5", fileMd5);
        params.put("user_id", AppApplication.account.getUserId());
        params.put("voice_name", voiceName);
        params.put("voice_length", duration);
        params.put("group_id", groupId);
        params.put("activity_id", activityId);
        params.put("from", "android");
        params.put("api_user", "ios_280");
        params.put("sign", sign);
        return params;
    }

    /**
     * 构建更新的参数
     */
    private HashMap<String, Object> buildUpdateParams(long voiceId, String voiceName, String voiceDesc, long groupId, long activityId) {
        HashMap<String, Object> params = new HashMap<>();
        StringBuffer signRaw = new StringBuffer();
        signRaw.append("user_id=" + AppApplication.account.getUserId() + "|api_user=ios_280|from=android|" +
                "voice_id=" + voiceId + "|voice_name=" + voiceName + "|group_id=" + groupId
                + "|activity_id=" + activityId);
        // Update requests leave out length, upload flag and hash and add voice_id, giving seven
        // signed pieces, or eight with a description.
        if (voiceDesc != null && voiceDesc.length() > 0) {
            signRaw.append("|voice_desc=" + voiceDesc);
            params.put("voice_desc", voiceDesc);
        }
        String sign = PasswordEncoder.sign(signRaw.toString().split("\\|"));
        params.put("user_id", AppApplication.account.getUserId());
        params.put("voice_id", voiceId);
        params.put("voice_name", voiceName);
        params.put("group_id", groupId);
        params.put("activity_id", activityId);
        params.put("from", "android");
        params.put("api_user", "ios_280");
        params.put("sign", sign);
        return params;
    }

    /**
     * 上传成功后的回调
     */
    @Override
    public void publishSucceed() {

    }

    @Override
    public void publishFail(int code) {

    }

    @Override
    public void uploadProgress(int progress) {

    }

    /**
     * 识别分析结果
     */
    @Override
    public void baiduIdentifyResult(String librarySongName) {
        // Empty names are dropped, as are results that arrive after release.
        if (!TextUtils.isEmpty(librarySongName) && callback != null) {
            callback.onIdentifyResult(librarySongName);
        }
    }

    public void release() {
        // After this, identification results are no longer delivered to the caller.
        callback = null;
    }
}
