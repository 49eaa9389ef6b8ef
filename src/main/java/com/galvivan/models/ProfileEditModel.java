/*
 * Saves the current user's edited profile in up to two steps. When the given avatar path names an
 * existing file, that file is first uploaded over HTTP, and the value the server returns for it
 * goes into the profile request. Otherwise the profile is sent at once. The profile goes over the
 * shared socket as a FillInProfileReq, and a matching reply copies nickname, sex, signature and
 * avatar into AppApplication.currentUser. saveProfile stores the fields that submitProfile reads,
 * so it must run first on an instance; failures end in callback.finish2, success in
 * callback.setLoading(true).
 */
package com.galvivan.models;

import Jjd.messagePush.vo.account.req.FillInProfileReq;
import Jjd.messagePush.vo.account.resp.FillInProfileResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.presenters.activity.FlagCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditModel implements ApiRequestClient.RequestCallback2{
    private Context context;
    private long userId;
    private String signature;
    private long sex;
    private String nickname;
    /**
     * Remote avatar value sent with the profile; it stays empty until an upload on this instance
     * succeeds, and then keeps that value for later saves on the same instance.
     */
    private String avatar = "";
    /**
     * Key under which the file is uploaded and under which the reply's data object carries the
     * stored avatar.
     */
    private String uploadedFileKey;
    private FlagCallback callback;

    public ProfileEditModel(Context context){
        this.context = context;
    }

    /**
     * Fields are stored before branching because submitProfile reads them from the instance,
     * either directly or later from the asynchronous upload reply. A null, empty or nonexistent
     * avatar path skips the upload and submits with the current avatar field.
     */
    public void saveProfile(long userId, String signature, long sex,
                            String nickname, String avatar, FlagCallback callback) {
        this.userId = userId;
        this.signature = signature;
        this.sex = sex;
        this.nickname = nickname;
        this.callback = callback;
        if (avatar != null && avatar.length() > 0) {
            File avatarFile = new File(avatar);
            if (avatarFile.exists()) {
                // One key names both the file part and the "file" parameter, so
                // requestSucceedResult can look the result up by it.
                uploadedFileKey = FileUtil.getFileKey(avatarFile);
                ApiRequestClient apiRequestClient = new ApiRequestClient(this);
                Map<String,String> uploadParams = new HashMap<>();
                uploadParams.put("file",uploadedFileKey);
                Map<String,String> files = new HashMap<>();
                files.put(uploadedFileKey, avatarFile.getAbsolutePath());
                apiRequestClient.postWithImages("galvivan/api_web/upload/file", uploadParams, files);
            }else{
                this.submitProfile();
            }
        }else{
            this.submitProfile();
        }
    }

    /**
     * If the code is not 200 or the JSON is malformed, submitProfile is not invoked and finish2
     * reports the failure.
     */
    @Override
    public void requestSucceedResult(String url, String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                // A missing key throws JSONException, which the catch below turns into finish2
                // instead of a submit.
                this.avatar = data.getString(uploadedFileKey);
                this.submitProfile();
            }else{
                callback.finish2();
            }
        }catch (JSONException e){
            e.printStackTrace();
            callback.finish2();
        }
    }

    @Override
    public void requestFailureMessage(String url, HttpError error) {
        // Upload transport failure; the profile is not submitted.
        callback.finish2();
    }

    @Override
    public void uploadProgress(String url, int progress) {

    }

    /**
     * Builds the request from the stored fields, so saveProfile must have set them and the
     * callback before this runs.
     */
    public void submitProfile(){
        final FillInProfileReq fillInProfileReq = new FillInProfileReq.Builder()
                .userId(userId)
                .signature(signature)
                .sex(sex)
                .nickname(nickname)
                .avatar(avatar)
                .build();
        SocketManager.getInstance(context)
                .sendRequest(-268308475, fillInProfileReq.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        // A reply of any other message type is ignored, and the callback gets
                        // neither result.
                        if(msgCmdVo.getMsgType() == -268308475){
                            try {
                                FillInProfileResp fillInProfileResp = IoHandler.getInstance().wire
                                        .parseFrom(msgCmdVo.getMsg(), FillInProfileResp.class);
                                AppApplication.currentUser.setNickname(fillInProfileResp.result.nickname);
                                AppApplication.currentUser.setSex(fillInProfileResp.result.sex.longValue());
                                AppApplication.currentUser.setSignature(fillInProfileResp.result.signature);
                                AppApplication.currentUser.setAvatar(AppConfig.formatUrl(fillInProfileResp.result.avatar));
                                // setLoading(true) is the success signal; a parse error or a null
                                // field, such as a null sex, is caught and reported through
                                // finish2 instead.
                                callback.setLoading(true);
                            }catch(Exception e){
                                callback.finish2();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failed(int err_code) {
                        callback.finish2();
                    }
                });
    }
}
