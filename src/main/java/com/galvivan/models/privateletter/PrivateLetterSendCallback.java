/*
 * Callback for sending letters: a reset, a newly added message, or an error text.
 */
package com.galvivan.models.privateletter;

import com.galvivan.bean.PrivateMessage;

public interface PrivateLetterSendCallback {
    void onReset();
    void onMessageAdded(PrivateMessage newMsg);
    void onError(String errorInfo);
}
