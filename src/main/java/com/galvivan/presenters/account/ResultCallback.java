/*
 * Callback for an operation's success, or for its failure with a message.
 */
package com.galvivan.presenters.account;

public interface ResultCallback {
    void onSuccess();

    void onFailure(String msg);
}
