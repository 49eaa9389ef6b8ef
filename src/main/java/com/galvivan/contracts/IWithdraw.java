/*
 * Declares the contract for withdrawing an amount, given as a double, to an account. The Model
 * reports through WithdrawCallback, and the View gets withdrawSuccess or a toast.
 */
package com.galvivan.contracts;

/**
 * @Description: 提现接口
 */
public interface IWithdraw {
    interface Model {
        void withdraw(long uid, double amount, String account, WithdrawCallback callback);
    }

    interface Presenter {
        void withdraw(long uid, double amount, String account);
    }

    interface View {
        void withdrawSuccess();

        void showToast(String msg);
    }

    interface WithdrawCallback {
        void onLoading();

        void onSuccess();

        void onFailure(int code, String msg);
    }
}
