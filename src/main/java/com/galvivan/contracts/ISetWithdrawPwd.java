/*
 * Declares the contract for changing a withdrawal password from an old one to a new one. The
 * Model's pwd parameter sits where the Presenter has oldPwd, and results come back through
 * SetCallback.
 */
package com.galvivan.contracts;

public interface ISetWithdrawPwd {
    interface Model {
        void setPwd(long uid, String pwd, String newPwd, SetCallback callback);

    }

    interface Presenter {
        void setPwd(long uid, String oldPwd, String newPwd);
    }

    interface View {
        void setSuccess();

        void showToast(String msg);

    }

    interface SetCallback {

        void onSuccess();

        void onLoading();

        void onFailure(int code, String msg);
    }
}
