/*
 * Sends a user's new withdrawal account to the model without checking it locally. Success tells
 * the view, and failure shows the server message as a toast.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.contracts.ISetWithdrawAccount;

/**
 * @Description:设置提现账号
 */

public class SetWithdrawAccountPresenter implements ISetWithdrawAccount.Presenter {
    private ISetWithdrawAccount.Model model;
    private ISetWithdrawAccount.View view;

    public SetWithdrawAccountPresenter(ISetWithdrawAccount.View view, ISetWithdrawAccount.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void setAccount(long userId, String account) {
        model.setAccount(userId, account, new ISetWithdrawAccount.SetCallback() {
            // No loading state is shown for this request.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {
                view.setSuccess();
            }

            // respCode is ignored, and the view gets no failure callback beyond the toast.
            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);
            }
        });
    }
}
