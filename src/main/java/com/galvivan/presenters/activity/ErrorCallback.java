/*
 * Callback pair: one method takes an int code plus a message, and the other takes no arguments.
 */
package com.galvivan.presenters.activity;

public interface ErrorCallback {
    void onError(int code, String msg);
    void onDone();
}
