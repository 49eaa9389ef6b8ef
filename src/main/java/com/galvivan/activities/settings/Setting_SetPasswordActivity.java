/*
 * Last step of either a password reset or a phone binding. The user types a new password twice,
 * and after local checks the encoded password goes one of two ways, chosen by the dataFrom extra.
 * With dataFrom 1, a ResetPasswordReq is sent over the socket connection and the reply is parsed
 * in its callback. Otherwise BindPhoneModel binds phone and password to the stored user id and
 * reports back through onBindResult or onBindFailed. The loading dialog is shown before either
 * request and dismissed in the reply paths, and the back key does nothing on this screen.
 */
package com.galvivan.activities.settings;

import Jjd.messagePush.vo.account.req.ResetPasswordReq;
import Jjd.messagePush.vo.account.resp.ResetPasswordResp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melrorio.galvivan.R;
import com.galvivan.activities.recommend.NewUserRecommendActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.ClearEditText;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.account2.BindPhoneModel;
import com.galvivan.presenters.StatusCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.PasswordEncoder;

import java.io.IOException;

/**
 * 设置密码
 */
public class Setting_SetPasswordActivity extends Activity implements
        View.OnClickListener, StatusCallback {

    private ClearEditText passwordInput;
    private ClearEditText passwordAgainInput;
    private Button finishButton;
    private BindPhoneModel presenter;
    private LoadingDialog progressDialog;
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword_main);
        progressDialog = new LoadingDialog(this);
        progressDialog.setDismissible(false);
        progressDialog.setLoadingText("正在提交中");
        initViews();
        loadIntentExtras();
    }

    /**
     * Defaults to -1 when the extra is missing, which takes the bind path in onClick.
     */
    private int dataFrom;// 1是忘记密码调过来的
    private boolean isThird;// 是第三方登录的

    private void loadIntentExtras() {
        phone = getIntent().getStringExtra("cellPhone");
        Log.d("Setting_SetPasswordActi", phone);
        dataFrom = getIntent().getIntExtra("dataFrom", -1);
        isThird = getIntent().getBooleanExtra("isThird", false);
        // Built after the extras are read. It receives this activity as its StatusCallback, so
        // bind results come back to onBindResult and onBindFailed.
        presenter = new BindPhoneModel(this, this);
    }

    private void initViews() {
        passwordInput = findViewById(R.id.edt_setpassword);
        passwordAgainInput = findViewById(R.id.edt_setpassword_again);
        finishButton = findViewById(R.id.btn_setpassword_finish);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_setpassword_finish:
                // Checks run in this order: match after trimming, then non-empty raw text, then a
                // trimmed length of at least 6. For example, "   " typed twice matches and is
                // non-empty, but trims to a length of 0 and is rejected by the length check.
                if (!passwordInput.getText().toString().trim()
                        .equals(passwordAgainInput.getText().toString().trim())) {

                    ToastUtil.show(this, "输入密码不一致，请重试");

                } else {
                    if (TextUtils.isEmpty(passwordInput.getText())
                            || TextUtils.isEmpty(passwordAgainInput.getText())) {
                        ToastUtil.show(this, "密码不能为空");
                    } else {
                        password = passwordAgainInput.getText().toString().trim();
                        if (password.length() < 6) {
                            ToastUtil.show(this, "密码不能小于6位数");
                        } else {
                            // From here on, the password field holds only the encoded value, and
                            // resetPassword sends that value.
                            password = PasswordEncoder.encode(password);
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            // dataFrom 1 resets the password by phone number; any other value,
                            // including the -1 default, binds the phone to the current user id.
                            if (dataFrom == 1) {
                                resetPassword();
                            } else
                                presenter.bindPhone(AppApplication.sharePref
                                        .getUserId(), phone, password);
                        }


                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击绑定的时候的回调
     */
    @Override
    public void onBindResult(long code, String info) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only 200 and 401 lead away from this screen, with 401 toasting the server's info. Any
        // other code only dismisses the dialog and leaves the user here.
        if (code == 200L) {
            ToastUtil.show(this, "绑定成功");
            navigateAfterBind();
        } else if (code == 401L) {
            ToastUtil.show(this, info);
            navigateAfterBind();
        }
    }

    /**
     * 绑定结束后的页面跳转
     */
    private void navigateAfterBind() {
        // The phone is saved even on 401, since that path ends here too.
        AppApplication.sharePref.setPhone(phone);
        // Third-party logins go to NewUserRecommendActivity, and the rest return to
        // Settings_AccountSafeActivity. Both use CLEAR_TOP and finish this screen.
        if (isThird) {
            Intent intent = new Intent();
            intent.setClass(this, NewUserRecommendActivity.class);
            intent.putExtra("isThrid", isThird);
            intent.putExtra("isBinding", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 设置把Task中该Intent之上的Activity都结束
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, Settings_AccountSafeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 设置把Task中该Intent之上的Activity都结束
            // Passes the number under the key "cellphone", with a lower-case p.
            intent.putExtra("cellphone", phone);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBindFailed(int arg0) {
        progressDialog.dismiss();
        ToastUtil.show(this, "绑定失败,请稍后重试");
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // The request carries the phone number, type 2 and the encoded password. The reply is
        // matched by the same command number used to send it.
        ResetPasswordReq req = new ResetPasswordReq.Builder().num(phone).type(2).pwd(password).build();
        SocketManager.getInstance(this).sendRequest(-268308446, req.toByteArray(),
                new OnMinaCallBackInterface() {

                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgVo) {
                        int msgType = msgVo.getMsgType();
                        try {
                            // A reply with any other message type is ignored, and the dialog stays
                            // up.
                            if (msgType == -268308446) {
                                ResetPasswordResp resp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), ResetPasswordResp.class);
                                // Only state 200 counts as success. Otherwise the state is
                                // appended to the failure toast.
                                if (resp.state == 200L) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtil.show(Setting_SetPasswordActivity.this, "修改成功");
                                    Intent intent = new Intent(Setting_SetPasswordActivity.this, Settings_AccountSafeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 设置把Task中该Intent之上的Activity都结束
                                    intent.putExtra("cellphone", phone);
                                    startActivity(intent);
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtil.show(Setting_SetPasswordActivity.this, "修改失败" + resp.state);
                                }
                            }
                        } catch (IOException e) {
                            // Reached when the reply bytes cannot be parsed as ResetPasswordResp.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.show(Setting_SetPasswordActivity.this, "修改失败");
                        }

                    }

                    @Override
                    public void failed(int arg0) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The error code from the socket layer is appended to the failure text.
                        ToastUtil.show(Setting_SetPasswordActivity.this, "修改失败" + arg0);


                    }
                });

    }
}
