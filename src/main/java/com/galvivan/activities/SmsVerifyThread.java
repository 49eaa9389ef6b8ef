/*
 * Runs on its own thread and sends an EmailVerifyReq with the typed code over the shared socket
 * under ACOUNT_EMAIL_VERYFI. A state of 200 posts CODE_VERIFIED to SmsHandler. Anything else posts
 * FAILED with a message.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.req.EmailVerifyReq;
import Jjd.messagePush.vo.account.resp.EmailVerifyResp;

import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Asks the server whether the code typed for the e-mail account (inputType 0) is right.
 */
class SmsVerifyThread extends Thread {
    /**
     * The same value tags the request and the reply the callback accepts.
     */
    private static final int ACOUNT_EMAIL_VERYFI = -268308447;
    private final FindPasswordActivity_Two activity;
    private final String code;

    SmsVerifyThread(FindPasswordActivity_Two activity, String code) {
        this.activity = activity;
        // The code is fixed when the thread is created, so later typing does not change what is
        // checked.
        this.code = code;
    }

    @Override
    public void run() {
        // The page's userName is sent as the e-mail address, together with the typed code.
        EmailVerifyReq req = new EmailVerifyReq.Builder().emailAddr(activity.userName).code(code).build();
        SocketManager.getInstance(activity).sendRequest(ACOUNT_EMAIL_VERYFI, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies of other message types are ignored.
                if (msg.getMsgType() != ACOUNT_EMAIL_VERYFI) {
                    return;
                }
                try {
                    EmailVerifyResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), EmailVerifyResp.class);
                    // Only state 200 counts as verified.
                    if (resp.state != null && resp.state == 200L) {
                        activity.handler.sendEmptyMessage(SmsHandler.CODE_VERIFIED);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-200 state or parse exception is reported as a wrong code, whatever the
                // actual cause.
                activity.handler.obtainMessage(SmsHandler.FAILED, "验证码错误").sendToTarget();
            }

            @Override
            public void failed(int code) {
                activity.handler.obtainMessage(SmsHandler.FAILED, "网络连接失败").sendToTarget();
            }
        });
    }
}
