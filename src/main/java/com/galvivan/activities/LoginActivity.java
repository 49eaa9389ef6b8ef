/*
 * Handles login by phone and password or by a third-party account, with the network work done in
 * LoginPresenter. Both kinds of login show the wait dialog before calling the presenter. A failure
 * arrives through onError or loginFail, which close the dialog and toast the message. Success
 * arrives through onDone or loginSucceed, which close the dialog and leave the screen as leave()
 * decides. The static instance lets other screens finish this one, and onDestroy clears it only
 * while it still points here.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.register.RegisterActivity_First;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.LoginPresenter;
import com.galvivan.presenters.activity.ErrorCallback;
import com.galvivan.presenters.interfaces.LoginActivityInterface;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener, ErrorCallback,
        LoginActivityInterface {

    /**
     * Set in onCreate. The new-user screens that follow a registration finish the login screen
     * through it.
     */
    public static LoginActivity instance = null;
    private EditText phoneInput;
    private EditText passwordInput;
    private ActionWaitDialog dialog;
    private LoginPresenter presenter;
    // 来源页面
    private String fromPage;
    // 0：引导页、被迫下线进入，1：内容页进入
    private int intoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // instance is set before onCreate may start the register screen below, so that screen can
        // already reach this one.
        instance = this;
        fromPage = getIntent().getStringExtra("fromPage");
        // A missing into_type counts as 1, the content-page case, so leave() then only finishes
        // unless fromPage names one of the two listed screens.
        intoType = getIntent().getIntExtra("into_type", 1);
        initViews();
        presenter = new LoginPresenter(this, this);
        // The guide's register button comes here too; the register screen opens over the login
        // screen, so back from it lands on login.
        if ("GuideActivityToRegister".equals(fromPage)) {
            startActivity(new Intent(this, RegisterActivity_First.class));
        }
    }

    private void initViews() {
        dialog = new ActionWaitDialog(this);
        phoneInput = findViewById(R.id.et_login_phone);
        passwordInput = findViewById(R.id.et_login_password);
        Button backButton = findViewById(R.id.btn_login_back);
        Button loginButton = findViewById(R.id.btn_login_submit);
        TextView registerText = findViewById(R.id.tv_login_register);
        TextView forgetText = findViewById(R.id.tv_login_forgetpwd);
        TextView weiboText = findViewById(R.id.tv_login_weibo);
        TextView qqText = findViewById(R.id.tv_login_qq);
        TextView wechatText = findViewById(R.id.tv_login_wechat);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        weiboText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        wechatText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_back:
                leave();
                break;
            case R.id.btn_login_submit:
                login();
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity_First.class));
                break;
            case R.id.tv_login_forgetpwd:
                startActivity(new Intent(this, FindPasswordActivity_One.class));
                break;
            // 1 微博，2 QQ，3 微信
            case R.id.tv_login_weibo:
                thirdLogin(1);
                break;
            case R.id.tv_login_qq:
                thirdLogin(2);
                break;
            case R.id.tv_login_wechat:
                thirdLogin(3);
                break;
            default:
                break;
        }
    }

    /**
     * 账号密码登录
     */
    private void login() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty and no request
        // is sent.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "手机号码不能为空哦");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "密码不能为空哦");
        } else {
            // The dialog appears only once both fields pass, and it stays up until loginSucceed or
            // loginFail closes it.
            dialog.show();
            presenter.login(phone, password);
        }
    }

    /**
     * 第三方登录
     */
    private void thirdLogin(int type) {
        // Third-party login skips the field checks; its dialog waits on the same success and
        // failure callbacks as the phone login.
        dialog.show();
        presenter.doLoginAction(type);
    }

    /**
     * The guide, the forced logout, settings after logging out and the news tab finish themselves
     * when they open login, so leaving login opens the main page; other callers are returned to.
     */
    private void leave() {
        // For example, into_type 0 opens MainPagerActivity, and so does fromPage
        // MainPageMyFragment; into_type 1 with any other fromPage only finishes.
        if (intoType == 0 || "MainPageMyFragment".equals(fromPage)
                || "SettingsMainActivity".equals(fromPage)) {
            startActivity(new Intent(this, MainPagerActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back goes through leave() too, so it follows the same rule as the back
        // button.
        leave();
    }

    @Override
    public void onError(int code, String msg) {
        // ErrorCallback results go into the screen's own login callbacks, so both interfaces end
        // the wait the same way.
        loginFail(code, msg);
    }

    @Override
    public void onDone() {
        loginSucceed();
    }

    @Override
    public void loginSucceed() {
        dialog.dismiss();
        leave();
    }

    @Override
    public void loginFail(int fid, String error) {
        dialog.dismiss();
        ToastUtil.show(this, error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points here, so a newer login screen created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        presenter.release();
    }
}
