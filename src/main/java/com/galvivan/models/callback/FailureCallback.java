/*
 * Listener for an operation that reports loading, a failure message, or success.
 */
package com.galvivan.models.callback;

public interface FailureCallback {
    void loading();
    void failed(String msg);

    void success();
}
