/*
 * Declares the contract for setting a user's withdrawal account. The Model reports through
 * SetCallback, and the View gets setSuccess or a toast.
 */
package com.galvivan.contracts;

public interface ISetWithdrawAccount {
    interface Model {
        void setAccount(long uid, String pwd, SetCallback callback);

    }

    interface Presenter {
        void setAccount(long uid, String account);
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
