/*
 * Callback that gets an account existence result or a failure message.
 */
package com.galvivan.presenters.account;

public interface ExistCheckCallback {
    void onResult(boolean exist);

    void onFailure(String msg);
}
