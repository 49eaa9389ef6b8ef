/*
 * View hooks that show a field-indexed error and toggle the loading state.
 */
package com.galvivan.presenters.account;

public interface FormView {

    void showError(String msg, int index);

    void showLoading();

    void hideLoading();
}
