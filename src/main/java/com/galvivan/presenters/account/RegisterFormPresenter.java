/*
 * Checks a registration form and submits it through a RegisterModel. The presenter acts as that
 * model's LoadingView, so the model's calls reach the FormView stored by the latest register call.
 * Model toasts become showError with index 0, while field errors use 1 for the nickname, 2 for the
 * password and 3 for the confirmation.
 */
package com.galvivan.presenters.account;

import android.content.Context;
import android.text.TextUtils;

import com.galvivan.models.account.RegisterModel;

public class RegisterFormPresenter implements LoadingView {
    private FormView view;
    private RegisterModel formModel;

    public RegisterFormPresenter(Context context) {
        formModel = new RegisterModel(context);
    }

    /**
     * 注册
     * 1、检查表单是否合法
     * 2、提交表单
     */

    public void register(String account, String nickname, String password
            , String rePassword, FormView view) {
        this.view = view;
        // Checks run in this order and stop at the first failure. For example, nickname "a" fails
        // at index 1, and password "12345" fails the six-character minimum at index 2.
        if (TextUtils.isEmpty(nickname)) {
            view.showError("昵称不能为空哦", 1);
            return;
        }
        if (nickname.length() < 2) {
            view.showError("昵称不能少于两个字哦", 1);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showError("密码不能为空哦", 2);
            return;
        }
        if (password.length() < 6) {
            view.showError("密码不能少于六个字哦", 2);
            return;
        }
        if (!password.equals(rePassword)) {
            view.showError("密码两次输入不一致哦", 3);
            return;
        }
        formModel.register(account, nickname, password, this);
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void showToast(String msg) {
        view.showError(msg, 0);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }
}
