/*
 * Adapts WithdrawSender's ScoreContract callback to IWithdraw's callback for one withdrawal
 * request.
 */
package com.galvivan.models.revenue;

import android.content.Context;

import com.galvivan.contract.ScoreContract;
import com.galvivan.contracts.IWithdraw;
import com.galvivan.models.earnings.WithdrawSender;

/**
 * @Description:提现; the request is sent by WithdrawSender, whose callback is handed on here.
 */
public class WithdrawModel implements IWithdraw.Model {
    private WithdrawSender sender;

    public WithdrawModel(Context context) {
        this.sender = new WithdrawSender(context);
    }

    @Override
    public void withdraw(long userId, double amount, String password, final IWithdraw.WithdrawCallback callback) {
        sender.submitScore(userId, amount, password, new ScoreContract.Callback() {
            @Override
            public void showLoading() {
                callback.onLoading();
            }

            @Override
            public void hideLoading() {
                // hideLoading is forwarded as onSuccess, so any hideLoading from the sender reads
                // as a completed withdrawal.
                callback.onSuccess();
            }

            @Override
            public void showError(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
