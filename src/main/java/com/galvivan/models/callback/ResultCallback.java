/*
 * Listener for loading, failure with a message type and text, or plain success.
 */
package com.galvivan.models.callback;

public interface ResultCallback {
    void loading();
    void failed(int messageType, String msg);

    void success();
}
