package com.galvivan.models.earnings;

import android.content.Context;

import com.galvivan.contract.ReplyContract;
import com.galvivan.contracts.ISetWithdrawPwd;
import com.galvivan.models.revenue.SetWithdrawPwdModel;

/**
 * Sets or changes the withdrawal password through SetWithdrawPwdModel. An empty old password
 * (first setting) is sent as ""; passwords are sent encoded. Success is signalled by hideLoading
 * alone.
 */
public class WithdrawPasswordModel implements ReplyContract.Presenter {

    private SetWithdrawPwdModel model;

    public WithdrawPasswordModel(Context context) {
        this.model = new SetWithdrawPwdModel(context);
    }

    @Override
    public void submitReply(long userId, String oldPassword, String newPassword, final ReplyContract.Callback callback) {
        model.setPwd(userId, oldPassword, newPassword, new ISetWithdrawPwd.SetCallback() {
            @Override
            public void onSuccess() {
                callback.hideLoading();
            }

            @Override
            public void onLoading() {
                callback.showLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.showError(code, msg);
            }
        });
    }
}
