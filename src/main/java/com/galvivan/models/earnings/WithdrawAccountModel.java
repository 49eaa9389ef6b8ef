/*
 * Thin adapter: the constructor builds one SetWithdrawAccountModel, and submitComment forwards
 * userId and account to setAccount unchanged. It routes onLoading to showLoading and onFailure to
 * showError with the same code and message.
 */
package com.galvivan.models.earnings;

import android.content.Context;

import com.galvivan.contract.CommentContract;
import com.galvivan.contracts.ISetWithdrawAccount;
import com.galvivan.models.revenue.SetWithdrawAccountModel;

/**
 * Sets the withdrawal account through SetWithdrawAccountModel; success is signalled by hideLoading
 * alone.
 */
public class WithdrawAccountModel implements CommentContract.Presenter {

    private SetWithdrawAccountModel model;

    public WithdrawAccountModel(Context context) {
        this.model = new SetWithdrawAccountModel(context);
    }

    @Override
    public void submitComment(long userId, String account, final CommentContract.Callback callback) {
        // No validation happens here; an empty or null account is passed on as is, and the wrapped
        // model decides the outcome.
        model.setAccount(userId, account, new ISetWithdrawAccount.SetCallback() {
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
