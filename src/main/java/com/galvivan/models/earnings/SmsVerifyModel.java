/*
 * Each method answers only through the DownloadContract.Callback it is given. The two network
 * methods send a request over the SocketManager singleton and act only on a reply whose type
 * equals the one sent, so replies of other types are dropped. startDownload answers at once
 * without any request. onStart does nothing, so no call order is needed.
 */
package com.galvivan.models.earnings;

import Jjd.messagePush.vo.account.req.PhoneCodeReq;
import Jjd.messagePush.vo.account.req.PhoneVerifyReq;
import Jjd.messagePush.vo.account.resp.PhoneCodeResp;
import Jjd.messagePush.vo.account.resp.PhoneVerifyResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.DownloadContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Phone verification for withdrawals: startDownloadByUrl asks for an SMS code for a phone,
 * startDownloadNamed checks a phone and code, and startDownload checks the user's password.
 * A code that cannot be sent goes to showMessage; a passed check ends with hideLoading.
 */
public class SmsVerifyModel implements DownloadContract.Presenter {

    private Context context;

    public SmsVerifyModel(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    /**
     * The password is checked against the logged-in account's saved password; no request is sent.
     */
    @Override
    public void startDownload(long userId, String password, DownloadContract.Callback callback) {
        // equals is called on the given text, so a null password fails the check rather than
        // throwing; the match is exact and case-sensitive.
        if (password != null && password.equals(AppApplication.currentUser.getPassword())) {
            callback.hideLoading();
        } else {
            // Code 0 marks this local failure, which has no server state.
            callback.showError(0, "密码错误");
        }
    }

    @Override
    public void startDownloadByUrl(String phone, final DownloadContract.Callback callback) {
        PhoneCodeReq req = new PhoneCodeReq.Builder().phoneNum(phone).build();
        // One number serves as the request type and as the reply type checked below.
        SocketManager.getInstance(context).sendRequest(-268308443, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -268308443) {
                    try {
                        PhoneCodeResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), PhoneCodeResp.class);
                        // Only a non-200 state is reported; a 200 reply makes no callback call.
                        if (resp.state.longValue() != 200L) {
                            callback.showMessage("获取验证码失败！");
                        }
                    } catch (Exception e) {
                        callback.showMessage("获取验证码失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                // Every transport failure code gives the same message, and the code itself is not
                // passed on.
                callback.showMessage("获取验证码失败！");
            }
        });
    }

    @Override
    public void startDownloadNamed(String phone, String code, final DownloadContract.Callback callback) {
        PhoneVerifyReq req = new PhoneVerifyReq.Builder().phoneNum(phone).code(code).build();
        SocketManager.getInstance(context).sendRequest(-268308442, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -268308442) {
                    try {
                        PhoneVerifyResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), PhoneVerifyResp.class);
                        // Any state other than 200 is passed on as the error code: state 400 gives
                        // showError(400) with the fixed text.
                        if (resp.state.longValue() == 200L) {
                            callback.hideLoading();
                        } else {
                            callback.showError(resp.state.intValue(), "验证码错误！");
                        }
                    } catch (Exception e) {
                        // Code 0 here means the reply could not be read or had no state.
                        callback.showError(0, "验证码错误！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                // Codes 501, 503 and 504 take string resources, and any other code keeps this
                // text. So 503 gives showError(503, overTime text), while 301 gives this default
                // text.
                String tips = "验证码错误！";
                switch (i) {
                    case 501:
                        tips = context.getResources().getString(R.string.connectFail);
                        break;
                    case 503:
                        tips = context.getResources().getString(R.string.overTime);
                        break;
                    case 504:
                        tips = context.getResources().getString(R.string.noNetwork);
                        break;
                }
                callback.showError(i, tips);
            }
        });
    }
}
