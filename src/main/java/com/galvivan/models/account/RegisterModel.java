/*
 * Registers a new account over the socket and, on success, stores the user locally and reports a
 * device identifier over HTTP. register keeps the phone, nickname and password in fields, builds a
 * RegisterReq with the encoded password and the manifest channel, and sends it.
 * handleRegisterResponse parses the reply. For state 200 it builds a UserInfo2 from the kept
 * fields and the returned id and posts it to a Handler; any other state posts an error string. The
 * Handler then uploads the identifier, saves the user, sets the global login flag and user, and
 * notifies the view.
 */
package com.galvivan.models.account;

import Jjd.messagePush.vo.account.req.RegisterReq;
import Jjd.messagePush.vo.account.resp.RegisterResp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.galvivan.bean.UserInfo2;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.presenters.account.LoadingView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.DeviceUtils;
import com.galvivan.util.HttpError;
import com.galvivan.util.PasswordEncoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册的Model层
 * 组装注册信息请求服务器进行注册
 */

public class RegisterModel implements ApiRequestClient.RequestCallback2 {

    private LoadingView view;
    private String phone;
    private String nickname;
    private String password;
    private Context context;
    private final int accountType = 1;
    /**
     * Used only if the manifest lookup throws NameNotFoundException. Otherwise it is replaced by
     * the BaiduMobAd_CHANNEL metadata value, which Bundle.getString returns as null when the key
     * is absent.
     */
    private String channel = "1shuo";
    private String recordPath = "/recordIdfa";
    /**
     * Set by handleRegisterResponse before it posts to the Handler, so uploadIdfa reads the new
     * id.
     */
    private long userId;

    public RegisterModel(Context context) {
        this.context = context;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册用户信息，传入手机号，昵称，密码
     *
     * @param phone
     * @param password
     * @param view
     */
    public void register(String phone, String nickname, String password, LoadingView view) {
        this.view = view;
        this.phone = phone;
        this.nickname = nickname;
        this.password = password;
        view.hideLoading();
        // The password is encoded only for the request. The plain value stays in the field and
        // goes into the local UserInfo2.
        RegisterReq registerReq = new RegisterReq.Builder()
                .userName(phone)
                .nickname(nickname)
                .userPwd(PasswordEncoder.encode(password))
                .accountType(2)
                .regChannel(channel)
                .build();
        // Only success is handled: the reply goes to handleRegisterResponse, while loading and
        // failed do nothing.
        SocketManager.getInstance(context).sendRequest(-268308479,
                registerReq.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        handleRegisterResponse(msgCmdVo);
                    }

                    @Override
                    public void failed(int failstatus) {

                    }
                });
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that builds this model, so the model
     * must be created on a Looper thread. The view and global updates then run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 200 carries the new UserInfo2. The identifier upload starts before the user
                // is saved and made global.
                case 200:
                    uploadIdfa();
                    UserInfo2 userInfo = (UserInfo2) msg.obj;
                    saveUser(userInfo);
                    AppConfig.isLogin = true;
                    AppApplication.setUser(userInfo);
                    view.showLoading();
                    break;
                // what 1 carries the error text, which is shown as a toast.
                case 1:
                    view.showToast(msg.obj.toString());
                    break;
            }
        }
    };


    // 向服务器上报注册用户的设备标识
    private void uploadIdfa() {
        // This model is the request callback, and its ApiRequestClient methods are empty, so the
        // upload's result is not observed.
        ApiRequestClient client = new ApiRequestClient(this);
        StringBuffer params = new StringBuffer()
                .append(("user_id=" + userId))
                .append("|api_user=ios_280")
                .append("|from=android")
                .append(("|idfa=" + DeviceUtils.getDeviceId2(context)));
        // Splitting on the pipe gives four key=value strings, e.g. user_id=42, api_user=ios_280,
        // from=android and idfa=<device id>, which PasswordEncoder signs. If encoding throws, sign
        // stays null and the form is still posted.
        String[] paramsToSign = params.toString().split("\\|");
        String sign = null;
        try {
            sign = PasswordEncoder.encode(paramsToSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The form repeats the signed fields as separate entries and adds mobile_number, which is
        // not among the signed strings.
        Map<String, String> upMap = new HashMap<String, String>();
        upMap.put("api_user", "ios_280");
        upMap.put("from", "android");
        upMap.put("idfa", "" + DeviceUtils.getDeviceId2(context));
        upMap.put("user_id", "" + userId);
        upMap.put("mobile_number", "" + phone);
        upMap.put("sign", sign);

        client.postForm(recordPath, upMap);
    }

    @Override
    public void uploadProgress(String url, int progress) {

    }

    @Override
    public void requestSucceedResult(String url, String responseEntity) {
    }

    @Override
    public void requestFailureMessage(String url, HttpError msg) {
    }


    private void handleRegisterResponse(MsgCmdVo msgCmdVo) {
        // Other reply types are ignored. A parse IOException is only logged, so the view gets no
        // message.
        if (msgCmdVo.getMsgType() == -268308479) {
            Message message = new Message();
            try {
                RegisterResp registerResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), RegisterResp.class);
                if (registerResp.state == 200) {
                    // The local record keeps the unencoded password from register and sets account
                    // type 4, with the phone as both phone and account.
                    UserInfo2 userInfo = new UserInfo2();
                    userInfo.setUserId(registerResp.userId);
                    userId = registerResp.userId;
                    userInfo.setPhone(phone);
                    userInfo.setPassword(password);
                    userInfo.setAccountType(4);
                    userInfo.setNickname(nickname);
                    userInfo.setAccount(phone);
                    message.obj = userInfo;
                    message.what = 200;
                    handler.sendMessage(message);
                } else {
                    message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = "注册失败，请稍后再试";
                    handler.sendMessage(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 持久化保存用户相关信息
     *
     * @param userInfo
     */
    public void saveUser(UserInfo2 userInfo) {
        // Hands the user to AccountDao; the Handler calls this after uploadIdfa and before
        // AppApplication.setUser.
        AccountDao.getInstance(context).save(userInfo);
    }


}
