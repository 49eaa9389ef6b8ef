/*
 * Sends phone verification requests over the socket and reports through the VerifyCallback passed
 * to each call, so no callback is kept between calls. getCode asks the server to send a code,
 * submitCode checks a code, and verifyPwd compares a password locally without a request.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.account.req.PhoneCodeReq;
import Jjd.messagePush.vo.account.req.PhoneVerifyReq;
import Jjd.messagePush.vo.account.resp.PhoneCodeResp;
import Jjd.messagePush.vo.account.resp.PhoneVerifyResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.contracts.IVerifyPhone;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * @Description:验证手机号码
 */
public class VerifyPhoneModel implements IVerifyPhone.Model {
    private Context context;

    public VerifyPhoneModel(Context context) {
        this.context = context;
    }

    @Override
    public void getCode(String phone, final IVerifyPhone.VerifyCallback callback) {
        PhoneCodeReq req = new PhoneCodeReq.Builder().phoneNum(phone).build();
        SocketManager.getInstance(context).sendRequest(-268308443, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                // The socket layer's loading signal is passed straight on as onLoading.
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // A null reply or one of another message type is dropped without any callback.
                if (msgCmdVo != null && msgCmdVo.getMsgType() == -268308443) {
                    try {
                        PhoneCodeResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneCodeResp.class);
                        // A 200 reply calls nothing; only another state, an unreadable reply or a
                        // transport failure reaches the callback, through onGetCodeFailed.
                        if (resp.state != 200) {
                            callback.onGetCodeFailed("获取验证码失败！");
                        }
                    } catch (Exception e) {
                        callback.onGetCodeFailed("获取验证码失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Every transport failure code gets the same generic text here, unlike submitCode.
                callback.onGetCodeFailed("获取验证码失败！");
            }
        });
    }

    @Override
    public void submitCode(String phone, String code, final IVerifyPhone.VerifyCallback callback) {
        PhoneVerifyReq req = new PhoneVerifyReq.Builder().phoneNum(phone).code(code).build();
        SocketManager.getInstance(context).sendRequest(-268308442, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null && msgCmdVo.getMsgType() == -268308442) {
                    try {
                        PhoneVerifyResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneVerifyResp.class);
                        if (resp.state == 200) {
                            callback.onSubmitCodeSuccess();
                        } else {
                            // The failure code is the server's state here, 0 for an unreadable
                            // reply, or the socket code on transport failure.
                            callback.onFailure(resp.state.intValue(), "验证码错误！");
                        }
                    } catch (Exception e) {
                        callback.onFailure(0, "验证码错误！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                String msg = "验证码错误！";
                // 504, 503 and 501 become the no-network, timeout and connect-failed strings; any
                // other code, such as 500, keeps the code-error text.
                switch (signCode) {
                    case 504:
                        msg = context.getResources().getString(R.string.noNetwork);
                        break;
                    case 503:
                        msg = context.getResources().getString(R.string.overTime);
                        break;
                    case 501:
                        msg = context.getResources().getString(R.string.connectFail);
                        break;
                }
                callback.onFailure(signCode, msg);
            }
        });
    }

    /**
     * Checked against the logged-in account's saved password; no request is sent.
     */
    @Override
    public void verifyPwd(long uid, String pwd, IVerifyPhone.VerifyCallback callback) {
        // A null pwd fails with code 0; AppApplication.currentUser must be set or this throws.
        if (pwd != null && pwd.equals(AppApplication.currentUser.getPassword())) {
            callback.onVerifyPwdSuccess();
        } else {
            callback.onFailure(0, "密码错误");
        }
    }

    @Override
    public void destroy() {
    }
}
