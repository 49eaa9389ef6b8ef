/*
 * Runs on its own thread and sends an EmailCodeReq over the shared socket under ACOUNT_EMAIL_CODE.
 * The outcome goes to the page's SmsHandler: CODE_SENT on state 200, otherwise FAILED with a
 * message string.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.req.EmailCodeReq;
import Jjd.messagePush.vo.account.resp.EmailCodeResp;

import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Asks the server to send a code to the e-mail account (inputType 0).
 */
class SmsCodeThread extends Thread {
    /**
     * The same value tags the request and the reply the callback accepts.
     */
    private static final int ACOUNT_EMAIL_CODE = -268308455;
    private final FindPasswordActivity_Two activity;

    SmsCodeThread(FindPasswordActivity_Two activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The page's userName is sent as the e-mail address.
        EmailCodeReq req = new EmailCodeReq.Builder().emailAddr(activity.userName).build();
        SocketManager.getInstance(activity).sendRequest(ACOUNT_EMAIL_CODE, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies of other message types are ignored, so the loading dialog stays until a
                // matching reply arrives.
                if (msg.getMsgType() != ACOUNT_EMAIL_CODE) {
                    return;
                }
                try {
                    EmailCodeResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), EmailCodeResp.class);
                    // Only state 200 counts as sent. CODE_SENT makes SmsHandler start the resend
                    // countdown.
                    if (resp.state != null && resp.state == 200L) {
                        activity.handler.sendEmptyMessage(SmsHandler.CODE_SENT);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a non-200 state or a parse exception.
                activity.handler.obtainMessage(SmsHandler.FAILED, "获取验证码失败").sendToTarget();
            }

            @Override
            public void failed(int code) {
                activity.handler.obtainMessage(SmsHandler.FAILED, "网络连接失败").sendToTarget();
            }
        });
    }
}
