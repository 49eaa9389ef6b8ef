/*
 * Listener for loading, failure by numeric message code, or success with a long status.
 */
package com.galvivan.models.callback;

public interface LongResultCallback {
    void loading();
    void failed(int msgCode);

    void success(long status);
}
