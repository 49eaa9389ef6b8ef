package com.galvivan.activities.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.util.AppConfig;

/**
 * Result of the registration request. On success the new account is saved locally, becomes the
 * logged-in user, and the profile step opens; on failure the message is shown.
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
            // The profile step comes next; it goes on to the main page.
            Intent intent = new Intent(activity, RegisterActivity_Third.class);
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
