/*
 * Runs password logins and third-party logins through LoginModel and turns the model's results
 * into calls on the view. Each login first checks the network and, if there is none, reports code
 * 5 without touching the model. The model answers through onLoginSuccess or onLoginFailed, and
 * onLoginFailed maps each code to a message for ErrorCallback.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.models.publish.LoginModel;
import com.galvivan.models.publish.callback.LoginCallback;
import com.galvivan.presenters.activity.ErrorCallback;
import com.galvivan.util.AppConfig;

/**
 * Description :登录流程请求View层。Presenter
 */
public class LoginPresenter implements LoginCallback {

    private LoginModel model;
    private Context context;
    private ErrorCallback view;


    public LoginPresenter(ErrorCallback view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new LoginModel(context, this);
    }

    /**
     * 登录用户输入的号码和密码
     */
    public void login(String username, String password) {
        if(!AppConfig.isNetworkAvailable()) {

            view.onError(5,"网络连接失败");
            return;
        }

        try {
            // An exception thrown during this call is printed and swallowed, so in that case the
            // view gets no call; normal results arrive later through the callback.
            model.login(username, password);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 登录第三方权限
     */
    public void doLoginAction(int type) {

        if(!AppConfig.isNetworkAvailable()) {
            view.onError(5,"网络连接失败");
            return;
        }

        // Types 1, 2 and 3 pick the three providers; any other type does nothing, and the view
        // gets no callback.
        switch (type) {
            case 1:
                model.loginSina();
                break;
            case 2:
                model.loginQZone();
                break;
            case 3:
                model.loginWechat();
                break;
            default:
                break;
        }

    }

    /**
     * 获取用户信息
     */
    public String getUserName() {
        // Returns whatever the model's getToken returns.
        return model.getToken();
    }

    @Override
    public void onLoginSuccess() {
        view.onDone();
    }

    @Override
    public void onLoginFailed(int errCode) {
        // Codes 5 and 504 share the no-network text and 501 uses the connection text, both read
        // from resources, so they are dropped once release has cleared context. Code 503 has the
        // same text as default but is also skipped after release.
        switch (errCode) {
            case 1:
                view.onError(errCode, "帐号未注册哦!");
                break;
            case 2:
                view.onError(errCode, "密码输入不正确哦!");
                break;
            case 3:
                view.onError(errCode, "授权失败");
                break;
            case 4:
                view.onError(errCode, "已经取消了授权");
                break;
            case 5:
            case 504:
                if (context != null)
                    view.onError(errCode, context.getResources().getString(R.string.noNetwork));
                break;
            case 501:
                if (context != null)
                    view.onError(errCode, context.getResources().getString(R.string.connectFail));
                break;
            case 6:
                view.onError(errCode, "用户名在黑名单中");
                break;
            case 503:
                if (context != null)
                    view.onError(errCode, "登录失败，请稍后重试！");
                break;
            default:
                view.onError(errCode, "登录失败，请稍后重试！");
                break;
        }
    }


    public void release() {
        // Clears context so that the context-guarded messages in onLoginFailed are skipped, then
        // detaches the model from its context.
        this.context =null;
        model.detachContext();
    }
}
