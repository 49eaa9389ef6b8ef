/*
 * Turns each SMSSDK callback into a message for the page's handler: completed events become
 * CODE_SENT or CODE_VERIFIED, and failures become FAILED with a message string.
 */
package com.galvivan.activities;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * SMSSDK results for a phone account (inputType 1), passed on to the page's handler.
 */
class SmsEventHandler extends EventHandler {
    private final FindPasswordActivity_Two activity;

    SmsEventHandler(FindPasswordActivity_Two activity) {
        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        // A completed event of any other type posts nothing.
        if (result == SMSSDK.RESULT_COMPLETE) {
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                activity.handler.sendEmptyMessage(SmsHandler.CODE_SENT);
            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                activity.handler.sendEmptyMessage(SmsHandler.CODE_VERIFIED);
            }
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            activity.handler.obtainMessage(SmsHandler.FAILED, "验证码错误").sendToTarget();
        } else {
            activity.handler.obtainMessage(SmsHandler.FAILED, "获取验证码失败").sendToTarget();
        }
    }
}
