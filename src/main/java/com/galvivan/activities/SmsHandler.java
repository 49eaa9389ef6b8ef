/*
 * Runs on the handler's thread and updates the page for each result code.
 */
package com.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.library.util.ToastUtil;

/**
 * Results of the code, verification and reset steps of FindPasswordActivity_Two.
 */
class SmsHandler extends Handler {
    /**
     * Messages with these codes come from SmsCodeThread, SmsVerifyThread and SmsEventHandler.
     * FAILED messages carry their text in obj.
     */
    static final int CODE_SENT = 1;
    static final int CODE_VERIFIED = 2;
    static final int PASSWORD_CHANGED = 3;
    static final int FAILED = 4;
    private final FindPasswordActivity_Two activity;

    SmsHandler(FindPasswordActivity_Two activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs before the switch, so every message, known or not, closes the loading dialog. The
        // null check covers a dialog that was never created.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        switch (msg.what) {
        case CODE_SENT:
            activity.smsHintView.setText("验证信息已发送至 " + activity.userName);
            // Both the e-mail path and the SMS path land here, so the countdown starts after a
            // code is sent either way.
            activity.countDownTimer.start();
            break;
        case CODE_VERIFIED:
            // Setting verified and relabelling the submit button switch the page from code entry
            // to password reset.
            activity.verified = true;
            activity.verifyCodeEdit.setEnabled(false);
            activity.smsHintView.setText("验证成功，请输入新密码");
            activity.submitButton.setText("重置密码");
            break;
        case PASSWORD_CHANGED:
            ToastUtil.show(activity, "密码修改成功");
            activity.finish();
            break;
        case FAILED:
            // obj must be a String, and every FAILED sender shown passes one.
            ToastUtil.show(activity, (String) msg.obj);
            break;
        default:
            break;
        }
    }
}
