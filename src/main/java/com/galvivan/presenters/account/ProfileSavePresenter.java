/*
 * Checks a profile save, then passes it to a LoginModel built from the context. The model's
 * loading and toast calls are relayed to the caller's view through an inline LoadingView. Call
 * release when done so that the model's onFinish runs.
 */
package com.galvivan.presenters.account;

import android.content.Context;

import com.galvivan.bean.UserInfo2;
import com.galvivan.models.account.LoginModel;

public class ProfileSavePresenter {
    private LoginModel profileModel;

    public ProfileSavePresenter(Context context) {
        profileModel = new LoginModel(context);
    }

    public void saveProfile(UserInfo2 account, String nick, boolean isNew, LoadingView view) {
        // The check reads the nickname already on account rather than nick, and applies only when
        // isNew is false; a new profile goes straight to the model.
        if (account.getNickname().isEmpty() && !isNew) {
            view.showToast("亲,请填写昵称！");
            return;
        }
        profileModel.login(account, nick, isNew, new LoadingView() {
            @Override
            public void showLoading() {
                view.showLoading();
            }

            @Override
            public void showToast(String msg) {
                view.showToast(msg);
            }

            @Override
            public void hideLoading() {
                view.hideLoading();
            }
        });
    }

    public void release() {
        profileModel.onFinish();
    }
}
