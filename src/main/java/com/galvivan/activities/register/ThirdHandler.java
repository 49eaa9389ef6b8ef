package com.galvivan.activities.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivan.activities.MainPagerActivity;
import com.galvivan.library.util.ToastUtil;

/**
 * The profile step's handler: 1 when the profile was saved (stored locally, then on to the main
 * page), 2 when it could not be sent (with the reason, when there is one).
 */
class ThirdHandler extends Handler {

    private final RegisterActivity_Third activity;

    ThirdHandler(RegisterActivity_Third activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        switch (msg.what) {
        case 1:
            activity.writeUserDataToLocal();
            ToastUtil.show(activity, "提交成功");
            Intent intent = new Intent();
            intent.setClass(activity, MainPagerActivity.class);
            activity.startActivity(intent);
            activity.finish();
            break;
        case 2:
            ToastUtil.show(activity, msg.obj != null ? (String) msg.obj : "提交失败");
            break;
        default:
            break;
        }
    }
}
