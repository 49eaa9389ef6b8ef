/*
 * Generic callback with argument-free failure and error signals, plus a text message.
 */
package com.galvivan.contracts;

public interface IBaseCallback {
    void onFailure();

    void onError();

    void onMessage(String msg);

}
