/*
 * Sends the old and new withdrawal passwords to the model without checking them locally. Success
 * tells the view, and failure only shows the server message as a toast.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.contracts.ISetWithdrawPwd;

/**
 * @Description:设置提现密码
 */

public class SetWithdrawPwdPresenter implements ISetWithdrawPwd.Presenter {
    private ISetWithdrawPwd.Model model;
    private ISetWithdrawPwd.View view;

    public SetWithdrawPwdPresenter(ISetWithdrawPwd.View view, ISetWithdrawPwd.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void setPwd(long userId, String oldPwd, String newPwd) {
        model.setPwd(userId, oldPwd, newPwd, new ISetWithdrawPwd.SetCallback() {
            // No loading state is shown for this request.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {
                view.setSuccess();
            }

            // respCode is ignored; the toast is the only failure signal.
            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);
            }
        });
    }
}
