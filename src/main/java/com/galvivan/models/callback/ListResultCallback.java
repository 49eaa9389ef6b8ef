/*
 * Listener for loading, failure with a text message, or success carrying a PrivateMessage list.
 */
package com.galvivan.models.callback;

import com.galvivan.bean.PrivateMessage;

import java.util.List;

public interface ListResultCallback {
    void loading();
    void failed(String msg);

    void success(List<PrivateMessage> list);
}
