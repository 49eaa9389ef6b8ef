/*
 * Forwards requests for a code, for code submission and for a password check to the model, and
 * passes itself as the callback for all three. Each result lands in one of the methods below and
 * is turned into a view call. A failed get-code request has its own view method. Any other failure
 * arrives through onFailure as a toast that does not say which request failed.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.contracts.IVerifyPhone;

/**
 * @Description:验证手机号码
 */

public class VerifyPhonePresenter implements IVerifyPhone.Presenter,IVerifyPhone.VerifyCallback {
    private IVerifyPhone.Model model;
    private IVerifyPhone.View view;

    public VerifyPhonePresenter(IVerifyPhone.View view, IVerifyPhone.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getCode(String phoneNum) {
        model.getCode(phoneNum,this);
    }

    @Override
    public void submitCode(String phoneNum, String code) {
        model.submitCode(phoneNum,code,this);
    }

    @Override
    public void verifyPwd(long userId, String password) {
        model.verifyPwd(userId,password,this);
    }

    /**
     * Releases the model; callbacks after this depend on the model.
     */
    @Override
    public void destroy() {
        model.destroy();
    }

    /**
     * No loading state is shown for any of the three requests.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onGetCodeFailed(String respMsg) {
        view.getCodeFailed(respMsg);
    }

    @Override
    public void onSubmitCodeSuccess() {
        view.submitSuccess();
    }

    @Override
    public void onVerifyPwdSuccess() {
        view.verifyPwdSuccess();
    }

    /**
     * This callback is shared by every request, so the view cannot tell which one failed.
     */
    @Override
    public void onFailure(int respCode, String respMsg) {
        view.showToast(respMsg);
    }
}
