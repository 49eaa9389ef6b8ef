/*
 * Declares the contract for phone verification by code and for checking a password. Each Model
 * call reports through VerifyCallback. Its onSubmitCodeSuccess, onVerifyPwdSuccess and
 * onGetCodeFailed have counterparts in the View, and getCode has only a failure hook carrying a
 * message.
 */
package com.galvivan.contracts;

public interface IVerifyPhone {
    interface View {
        void submitSuccess();

        void getCodeFailed(String msg);

        void verifyPwdSuccess();

        void showToast(String msg);

    }

    interface Presenter extends IBasePresenter {
        void getCode(String str);

        void submitCode(String str, String code);

        void verifyPwd(long userId, String pwd);
    }

    interface Model extends IBaseModel {
        void getCode(String phone, VerifyCallback callback);

        void submitCode(String phone, String code, VerifyCallback callback);

        void verifyPwd(long uid, String pwd, VerifyCallback callback);
    }

    interface VerifyCallback {
        void onLoading();

        void onVerifyPwdSuccess();

        void onSubmitCodeSuccess();

        void onGetCodeFailed(String msg);

        void onFailure(int code, String msg);
    }
}
