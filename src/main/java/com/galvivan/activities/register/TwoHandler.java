package com.galvivan.activities.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivan.activities.MainPagerActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.util.AppConfig;

/**
 * Result of the registration request. On success the new account is saved locally, becomes the
 * logged-in user, and the main page opens; on failure the message is shown.
 */
class TwoHandler extends Handler {
    static final int REGISTER_SUCCESS = 200;
    static final int REGISTER_FAILED = 1;
    private final RegisterActivity_Two activity;

    TwoHandler(RegisterActivity_Two activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        switch (msg.what) {
        case REGISTER_SUCCESS:
            activity.writeUserDataToLocal();
            AppApplication.setUser(activity.userData);
            AppConfig.isLogin = true;
            ToastUtil.show(activity, "注册成功");
            Intent intent = new Intent(activity, MainPagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            break;
        case REGISTER_FAILED:
            ToastUtil.show(activity, (String) msg.obj);
            break;
        default:
            break;
        }
    }
}
