/*
 * Runs account checks against the server over SocketManager: whether an account is registered,
 * requesting and checking phone and email codes, and resetting a password. Each request is built
 * with its Builder and sent under its own message type. Each success callback parses the reply
 * only when the reply's type matches the one sent, and state 200 counts as success. The existence
 * check reports through a Handler to a callback kept in a field. The other requests report
 * straight from the socket callback to the LoadingView or ResultCallback they were given.
 */
package com.galvivan.models.account;

import Jjd.messagePush.vo.account.req.EmailCodeReq;
import Jjd.messagePush.vo.account.req.EmailVerifyReq;
import Jjd.messagePush.vo.account.req.NumVeriFyReq;
import Jjd.messagePush.vo.account.req.PhoneCodeReq;
import Jjd.messagePush.vo.account.req.PhoneVerifyReq;
import Jjd.messagePush.vo.account.req.ResetPasswordReq;
import Jjd.messagePush.vo.account.resp.EmailCodeResp;
import Jjd.messagePush.vo.account.resp.EmailVerifyResp;
import Jjd.messagePush.vo.account.resp.NumVerifyResp;
import Jjd.messagePush.vo.account.resp.PhoneCodeResp;
import Jjd.messagePush.vo.account.resp.PhoneVerifyResp;
import Jjd.messagePush.vo.account.resp.ResetPasswordResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.account.ExistCheckCallback;
import com.galvivan.presenters.account.LoadingView;
import com.galvivan.presenters.account.ResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 注册时 请求服务器 到 验证 手机号 和 邮箱
 */

public class VerificationModel {

    /**
     * Replaced by every requestNumVerify call and read later by the handler, so overlapping checks
     * all report to the most recent callback.
     */
    private ExistCheckCallback view;
    private Context context;
    /**
     * The no-arg constructor ties this Handler to the Looper of the constructing thread. what 101
     * calls onResult(true), 102 calls onResult(false), and 400 passes obj's text to onFailure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 400:
                    view.onFailure(msg.obj.toString());
                    break;
                case 101:
                    view.onResult(true);
                    break;
                case 102:
                    view.onResult(false);
                    break;
                default:
                    break;
            }
        }
    };

    public VerificationModel(Context context) {
        this.context = context;
    }

    //手机 或者 邮箱 是否已经注册过
    public void requestNumVerify(String account, int type, ExistCheckCallback view) {
        this.view = view;
        // Without a network the failure is reported at once and nothing is sent.
        boolean hasNet = NetworkUtil2.isNetworkAvailable(context);
        if (!hasNet) {
            view.onFailure("网络连接失败");
        } else {
            sendNumVerify(account, type);
        }
    }

    private void sendNumVerify(String account, int type) {
        int accountType ;
        // Type 0 becomes account type 1 and any other value becomes 2, e.g. type 1 or -1 both send
        // 2. requestPasswordReset maps it the same way.
        if (type == 0) {
            accountType = 1;
        }else{
            accountType = 2;
        }
        NumVeriFyReq req = new NumVeriFyReq.Builder()
                .num(account)
                .type(accountType)
                .build();
        // Only success is handled: the reply goes to handleNumVerifyResponse, while loading and
        // failed do nothing.
        SocketManager.getInstance(context).sendRequest(-268308448, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                handleNumVerifyResponse(msgCmdVo);
            }

            @Override
            public void failed(int failstatus) {

            }
        });
    }

    private void handleNumVerifyResponse(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -268308448) {
            try {
                NumVerifyResp numVerifyResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), NumVerifyResp.class);
                // The handler gets only the what code through sendEmptyMessage. State 200 gives
                // 102 and onResult(false); any other state gives 101 and onResult(true).
                Message msg = new Message();
                if (numVerifyResp.state == 200) {
                    msg.obj = "验证码发送中...";
                    msg.what = 102;
                    handler.sendEmptyMessage(102);
                } else {
                    msg.obj = "这个手机号码已经注册过了哦";
                    msg.what = 101;
                    handler.sendEmptyMessage(101);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 本类和注册视图挂钩获取验证码
     *
     * @param phoneNum
     */
    public void requestPhoneCode(String phoneNum, final LoadingView loadingView) {
        // Success is signalled through loadingView.showLoading. A non-200 state, any exception
        // while parsing, and failed() all show the same toast.
        PhoneCodeReq req = new PhoneCodeReq.Builder().phoneNum(phoneNum).build();
        SocketManager.getInstance(context).sendRequest(-268308443, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // A reply of another type is dropped without any callback, so the view is left
                // waiting.
                if (msgCmdVo.getMsgType() == -268308443) {
                    try {
                        PhoneCodeResp phoneCodeResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneCodeResp.class);
                        if (phoneCodeResp.state == 200) {
                            loadingView.showLoading();
                        } else {
                            loadingView.showToast("获取验证码失败！");
                        }
                    } catch (Exception e) {
                        loadingView.showToast("获取验证码失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int failstatus) {
                loadingView.showToast("获取验证码失败！");
            }
        });
    }

    /**
     * 和注册View 挂钩 验证验证码correct
     *
     * @param code
     */
    public void requestPhoneVerify(String phoneNum, String code, final LoadingView loadingView) {
        // Works like requestPhoneCode under its own message type. Every failure path shows the
        // "wrong code" toast, whether the state was rejected or the call or parse failed.
        PhoneVerifyReq req = new PhoneVerifyReq.Builder().phoneNum(phoneNum).code(code).build();
        SocketManager.getInstance(context).sendRequest(-268308442, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -268308442) {
                    try {
                        PhoneVerifyResp phoneVerifyResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneVerifyResp.class);
                        if (phoneVerifyResp.state == 200) {
                            loadingView.showLoading();
                        } else {
                            loadingView.showToast("验证码错误！");
                        }
                    } catch (Exception e) {
                        loadingView.showToast("验证码错误！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int failstatus) {
                loadingView.showToast("验证码错误！");
            }
        });
    }

    /**
     * 请求获取邮箱验证码
     */
    public void requestEmailCode(String email, final ResultCallback callback){
        // Results are shown as toasts on the model's context instead of through a LoadingView.
        // Only success reaches the callback; every failure toasts without calling it.
        EmailCodeReq req = new EmailCodeReq.Builder().emailAddr(email).build();
        SocketManager.getInstance(context).sendRequest(-268308455, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -268308455) {
                    try {
                        EmailCodeResp emailCodeResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), EmailCodeResp.class);
                        if (emailCodeResp.state == 200) {
                            ToastUtil.show(context, "申请成功！请留意邮件新信息");
                            callback.onSuccess();
                        } else {
                            ToastUtil.show(context, "获取验证码失败！");
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, "获取验证码失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int failstatus) {
                ToastUtil.show(context, "获取验证码失败！");
            }
        });
    }

    /**
     * 请求验证邮箱验证码
     */
    public void requestEmailVerify(String emailAddr, String code, final ResultCallback callback){
        // Success calls only onSuccess. A non-200 state, a parse exception and failed() each toast
        // and then call onFailure with an empty string.
        EmailVerifyReq req = new EmailVerifyReq.Builder().emailAddr(emailAddr).code(code).build();
        SocketManager.getInstance(context).sendRequest(-268308447, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -268308447) {
                    try {
                        EmailVerifyResp emailVerifyResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), EmailVerifyResp.class);
                        if (emailVerifyResp.state == 200) {
                            callback.onSuccess();
                        } else {
                            ToastUtil.show(context, "验证失败！");
                            callback.onFailure("");
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, "验证失败！");
                        callback.onFailure("");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int failstatus) {
                ToastUtil.show(context, "验证失败！");
                callback.onFailure("");
            }
        });
    }

    /**
     *   请求重置密码
     * @param account
     * @param pwd
     */
    public void requestPasswordReset(String account, String pwd, int type, final ResultCallback callback){
        // Same mapping as sendNumVerify: 0 gives account type 1, anything else gives 2.
        int accountType;
        if (type == 0) {
            accountType = 1;
        }else{
            accountType = 2;
        }
        ResetPasswordReq req = new ResetPasswordReq.Builder().num(account).type(accountType).pwd(pwd).build();
        SocketManager.getInstance(context).sendRequest(-268308446, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies of other types are dropped. Success calls onSuccess, and every failure
                // calls onFailure with an empty string and shows no toast here.
                if (msgCmdVo.getMsgType() == -268308446){
                    try {
                        ResetPasswordResp resetPasswordResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),ResetPasswordResp.class);
                        if (resetPasswordResp.state == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure("");
                        }
                    } catch (Exception e) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void failed(int failstatus) {
                callback.onFailure("");
            }
        });
    }
}
