/*
 * Listener for loading, failure with a text message, or plain success.
 */
package com.galvivan.models.callback;

public interface SimpleCallback {
    void loading();
    void failed(String msg);

    void success();
}
