/*
 * Shared view surface extended by several View2 interfaces: attach and detach, plus toast and
 * loading indicators.
 */
package com.galvivan.contract;

public interface BaseView {

    void attach();
    void detach();

    void showToast(String msg);
    void showLoading();
    void hideLoading();
}
