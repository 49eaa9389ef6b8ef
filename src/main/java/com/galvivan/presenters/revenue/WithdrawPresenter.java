/*
 * Sends a withdrawal of the given amount with its password to the model without checking either
 * locally. Success tells the view, and failure only shows the server message as a toast.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.contracts.IWithdraw;

/**
 * @Description:提现接口
 */

public class WithdrawPresenter implements IWithdraw.Presenter {
    private IWithdraw.Model model;
    private IWithdraw.View view;

    public WithdrawPresenter(IWithdraw.View view, IWithdraw.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void withdraw(long userId, double amount, String pwd) {
        model.withdraw(userId, amount, pwd, new IWithdraw.WithdrawCallback() {
            // No loading state is shown for this request.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {
                view.withdrawSuccess();

            }

            // respCode is ignored; the toast is the only failure signal.
            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);
            }
        });
    }
}
