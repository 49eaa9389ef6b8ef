/*
 * Loading and toast surface with the same three signatures as BaseView, but without attach and
 * detach.
 */
package com.galvivan.contract;

public interface LoadView {

    void showToast(String msg);
    void showLoading();
    void hideLoading();
}
