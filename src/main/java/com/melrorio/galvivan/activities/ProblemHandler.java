package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.library.util.ToastUtil;

/**
 * Takes the answer of SubmitProblemThread: closes the loading dialog, and on success thanks the
 * user and closes the form; otherwise the text stays for another try.
 */
class ProblemHandler extends Handler {

    private final Settings_ProblemReactionActivity activity;

    ProblemHandler(Settings_ProblemReactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.submitType) {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            // arg1 is 1 when the server took the feedback.
            if (msg.arg1 == 1) {
                ToastUtil.show(activity, "提交成功，感谢您的反馈！");
                activity.finish();
            } else {
                ToastUtil.show(activity, "提交失败，请稍后重试！");
            }
        }
    }
}
