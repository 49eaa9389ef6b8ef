/*
 * Checks an account before a verification code is sent, then asks a VerificationModel for a phone
 * or email code. It also forwards code checks and password resets to that model. sendCode stores
 * the number in the phone field that isPhoneValid reads, so isPhoneValid needs a sendCode call
 * that got past the empty check. The model reports existence through an ExistCheckCallback, and
 * the action number decides whether an existing account blocks the code or is required for it.
 */
package com.galvivan.presenters.account;

import android.content.Context;

import com.galvivan.models.account.VerificationModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发送验证码前需要检查号码是否已经注册或者未注册
 * 1、手机号码格式是否正确
 * 2、手机号码是否已经注册/Email是否已经注册
 * 3、发送验证码
 */
public class RegisterCodePresenter {
    private LoadingView view;
    private String phone;
    private String countryCode = "86";
    private VerificationModel registerModel;
    private Context context;

    public RegisterCodePresenter(Context context) {
        this.context = context;
        registerModel = new VerificationModel(context);
    }

    /**
     * An empty account returns with no message. Action 3 skips the phone format check so that an
     * email can pass. Actions other than 1, 3 and 5 still run the existence check but then send
     * nothing.
     */
    public void sendCode(final String account, final int action, final int type, final LoadingView view) {
        this.view = view;
        if (account.isEmpty()) {
            return;
        }
        // Loading is hidden before the format check, so a failed check or a later toast leaves it
        // hidden.
        this.view.hideLoading();
        phone = account;
        if (!isPhoneValid() && action != 3) {
            view.showToast("手机号码格式不正确哦");
            return;
        }
        registerModel.requestNumVerify(account, type, new ExistCheckCallback() {
            @Override
            public void onResult(boolean exist) {
                // Example: action 1 or 5 with an already registered number only shows a toast,
                // while an unregistered number gets a phone code. Action 3 needs the reverse, and
                // type 0 there means email.
                switch (action) {
                    case 1:
                    case 5:
                        if (exist) {
                            view.showToast("这个手机号码已经注册过了哦");
                        } else {
                            registerModel.requestPhoneCode(account, view);
                        }
                        break;
                    case 3:
                        if (!exist) {
                            if (type == 0) {
                                view.showToast("这个邮箱还未注册哦");
                            } else {
                                view.showToast("这个手机号码还未注册哦");
                            }
                        } else {
                            if (type == 0) {
                                // If the email code request fails, the model shows a toast, and
                                // only success calls the view.
                                registerModel.requestEmailCode(account, new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if(view!=null){
                                            view.showLoading();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {

                                    }
                                });

                            } else {
                                registerModel.requestPhoneCode(account, view);
                            }
                        }
                        break;
                }

            }

            @Override
            public void onFailure(String msg) {
                view.showToast(msg);
            }
        });

    }

    /**
     * Hides loading first, then rejects an empty code before any model request is made.
     */
    public void verifyPhoneCode(String account, String code, LoadingView v) {
        v.hideLoading();
        if (code.isEmpty()) {
            v.showToast("验证码不能为空！");
            return;
        }
        registerModel.requestPhoneVerify(account, code, v);
    }

    public void verifyEmail(String email, String code, ResultCallback callback) {
        registerModel.requestEmailVerify(email, code, callback);
    }

    public void resetPassword(String account, String password, int type, ResultCallback callback) {
        registerModel.requestPasswordReset(account, password, type, callback);
    }

    public boolean isPhoneValid() {
        // This matches exactly 11 digits starting 13 to 19. For example, 13812345678 passes,
        // while 12812345678 or a 10-digit number fails. matches() needs the whole string, so a +86
        // prefix or spaces fail.
        Pattern p = Pattern.compile("[1][3-9]\\d{9}");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

}
