/*
 * Changes a device's nickname, description and avatar. changeDeviceInfo sends the name request
 * through SocketManager. When an image file is given, it also uploads the file over HTTP through
 * ApiRequestClient, with this object as the callback. The upload reply triggers postAvatarPath,
 * which sends the returned image URL to the device in a second socket request and, on success,
 * writes it to DeviceDao. The name and avatar paths run independently and report to the same
 * ChangeDeviceInfoListener, and fileMD5 is the state they hand between the upload and its reply.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwChangeAvatarReq;
import Jjd.messagePush.vo.hardware.req.HwChangeNameReq;
import Jjd.messagePush.vo.hardware.resp.HwChangeAvatarResp;
import Jjd.messagePush.vo.hardware.resp.HwChangeNameResp;

import android.content.Context;
import android.util.Log;

import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.DeviceDao;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceInfoModel implements ApiRequestClient.RequestCallback2{

    private ChangeDeviceInfoListener changeDeviceInfoListener;

    private Context context;

    /**
     * MD5 of the image last passed to loadChangeAvatar; postAvatarPath later reads it as the key
     * into the upload reply's data object, so it must still hold that upload's value when the
     * reply arrives.
     */
    private String fileMD5;

    private DeviceDao stateDao;

    private String webUrl = "galvivan/api_web/upload/file";


    public ChangeDeviceInfoModel(Context context, ChangeDeviceInfoListener changeDeviceInfoListener) {
        this.context = context;
        this.changeDeviceInfoListener = changeDeviceInfoListener;
        stateDao = DeviceDao.getInstance(context);
    }

    /**
     * The name request is sent first and the upload second, but neither waits for the other, so
     * their replies can reach the listener in either order; a null file skips the avatar step.
     */
    public void changeDeviceInfo(String nickName, String desc, String serialNum, long userId, File ivAvatarFile) {
        loadChangeNickName(nickName, desc, serialNum, userId);
        if (ivAvatarFile != null) {
            loadChangeAvatar(ivAvatarFile);
        }
    }

    private void loadChangeAvatar(File file) {
        // The MD5 is both the "file" form value and the key naming the file part, which ties the
        // upload to the key looked up in the reply.
        fileMD5 = FileUtil.getFileMd5(file);
        //走后台上传
        ApiRequestClient apiRequestClient = new ApiRequestClient(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("file", fileMD5);
        Map<String, String> fileUploadMap = new HashMap<>();
        fileUploadMap.put(fileMD5, file.getAbsolutePath());
        apiRequestClient.postWithImages(webUrl, paramsMap, fileUploadMap);

    }

    public void loadChangeNickName(String nickName, String desc, String serialNum, long userId) {
        final HwChangeNameReq request = new HwChangeNameReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .nickname(nickName)
                .desc(desc)
                .build();
        // The same message type is checked again in parseData, so only a reply carrying this type
        // is decoded.
        SocketManager.getInstance(context).sendRequest(-267259816, request.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
                if (changeDeviceInfoListener != null){
                    // Code 504 gives the no-network-connection text; every other failure code
                    // gives the generic change-failed text.
                    if (requCode == 504) {
                        changeDeviceInfoListener.requestFail("没有网络连接，请检查网络");
                    } else {
                        changeDeviceInfoListener.requestFail("修改失败");
                    }
                }
            }
        });
    }

    private void parseData(MsgCmdVo msg) {
        if (msg.getMsgType() == -267259816){
            try {
                HwChangeNameResp changeNameResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwChangeNameResp.class);
                Long state = changeNameResp.state;
                Log.d("ChangeDeviceInfoModel", "state:" + state);
                // Both outcomes go to requestNameSuccess, and only the message text (succeeded or
                // failed) tells them apart.
                if (state == 200){
                    if (changeDeviceInfoListener!= null) {
                        changeDeviceInfoListener.requestNameSuccess("修改成功");
                    }
                } else {
                    if (changeDeviceInfoListener!= null) {
                        changeDeviceInfoListener.requestNameSuccess("修改失败");
                    }
                }
            } catch (IOException e) {
                // On a decode error only the stack trace is printed and the listener gets no
                // callback.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void uploadProgress(String url, int percent) {

    }

    /**
     * Called by ApiRequestClient when the upload finishes; result is the raw response body, which
     * postAvatarPath parses as JSON.
     */
    @Override
    public void requestSucceedResult(String url, String result) {
        //将头像更新至服务器
        postAvatarPath(result);

    }

    private void postAvatarPath(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            // Only code 200 continues. Any other code reports a failure to the listener, and a
            // missing "data" object or MD5 key ends in the printed JSONException.
            if (code != 200) {
                if (changeDeviceInfoListener!=null){
                    changeDeviceInfoListener.requestFail("请求失败");
                }
            } else {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                //获取服务器返回的url并发送给设备
                final String imageUrl = jsonObject1.getString(fileMD5);
                // The user comes from AppApplication and the device from the static
                // HomePageActivity.serialNum, not from the serialNum passed to changeDeviceInfo,
                // so that field must name the same device.
                final HwChangeAvatarReq request = new HwChangeAvatarReq.Builder()
                        .userId(AppApplication.instance.getUserId())
                        .avatar(imageUrl)
                        .serialNum(HomePageActivity.serialNum)
                        .build();
                SocketManager.getInstance(context).sendRequest(-267259848, request.toByteArray(),new OnMinaCallBackInterface(){

                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        Log.d("ChangeDeviceInfoModel", "修改头像成功");
                        try {
                            HwChangeAvatarResp changeNameResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwChangeAvatarResp.class);
                            Long state = changeNameResp.state;
                            if (state == 200){
                                String[] columnNames = new String[]{"avatar"};
                                String[] updateContent = new String[]{imageUrl};
                                // Only a 200 state writes the new URL into the local avatar column
                                // for that serial number, keeping the stored record in step with
                                // the device.
                                stateDao.update(HomePageActivity.serialNum, columnNames, updateContent);

                                if (changeDeviceInfoListener!=null) {
                                    changeDeviceInfoListener.requestSuccess("修改成功");
                                }
                            } else {
                                if (changeDeviceInfoListener!=null){
                                    changeDeviceInfoListener.requestSuccess("修改失败");
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failed(int requCode) {
                        if (changeDeviceInfoListener!=null){
                            // The raw failure code is passed as text, for example 504 becomes
                            // "504", unlike the mapped messages on the name path.
                            changeDeviceInfoListener.requestFail(requCode+"");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailureMessage(String url, HttpError error) {
        // An HTTP failure of the upload ends the avatar path here with the generic request-failed
        // text, and no socket request is sent.
        if (changeDeviceInfoListener!=null){
            changeDeviceInfoListener.requestFail("请求失败");
        }
    }

    /**
     * requestNameSuccess carries the name reply, requestSuccess the avatar reply, and requestFail
     * covers socket failures, HTTP failures and a non-200 upload code.
     */
    public interface ChangeDeviceInfoListener{
        void requestNameSuccess(String result);

        void requestSuccess(String result);

        void requestFail(String error);
    }
}
