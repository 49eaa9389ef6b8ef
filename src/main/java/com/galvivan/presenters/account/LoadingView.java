/*
 * View hooks that show a toast message and show or hide loading.
 */
package com.galvivan.presenters.account;

public interface LoadingView {

    void showToast(String msg);

    void showLoading();

    void hideLoading();
}
