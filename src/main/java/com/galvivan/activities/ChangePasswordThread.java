/*
 * Sends the reset-password request and reports back only through activity.handler.
 * PASSWORD_CHANGED is sent when the server answers with state 200; otherwise FAILED is sent with a
 * message. userName, inputType and newPassword are read from the activity, so they must be set
 * before the thread starts.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.req.ResetPasswordReq;
import Jjd.messagePush.vo.account.resp.ResetPasswordResp;

import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Sends the new (encoded) password for the verified account. The request type is 1 for an e-mail
 * account (inputType 0) and 2 for a phone account.
 */
class ChangePasswordThread extends Thread {
    private static final int ACOUNT_RESET_PASSWORD = -268308446;
    private final FindPasswordActivity_Two activity;

    ChangePasswordThread(FindPasswordActivity_Two activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int type = activity.inputType == 0 ? 1 : 2;
        ResetPasswordReq req = new ResetPasswordReq.Builder().num(activity.userName).type(type)
                .pwd(activity.newPassword).build();
        SocketManager.getInstance(activity).sendRequest(ACOUNT_RESET_PASSWORD, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies to other requests on the same socket are ignored, and no message is sent
                // for them.
                if (msg.getMsgType() != ACOUNT_RESET_PASSWORD) {
                    return;
                }
                try {
                    ResetPasswordResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), ResetPasswordResp.class);
                    if (resp.state != null && resp.state == 200L) {
                        activity.handler.sendEmptyMessage(SmsHandler.PASSWORD_CHANGED);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a non-200 state, a null state or a parse error.
                activity.handler.obtainMessage(SmsHandler.FAILED, "密码修改失败").sendToTarget();
            }

            @Override
            public void failed(int code) {
                // A network failure gets different text from a refusal by the server.
                activity.handler.obtainMessage(SmsHandler.FAILED, "网络连接失败").sendToTarget();
            }
        });
    }
}
