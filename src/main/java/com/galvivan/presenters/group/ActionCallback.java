/*
 * Declares the pair of calls an implementer uses to show and hide a loading state.
 */
package com.galvivan.presenters.group;

public interface ActionCallback {
    void showLoading();
    void hideLoading();
}
