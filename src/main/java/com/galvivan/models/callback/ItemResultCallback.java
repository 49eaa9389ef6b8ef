/*
 * Listener for loading, failure by numeric message code, or success with a GroupInfo.
 */
package com.galvivan.models.callback;

import com.galvivan.entity.GroupInfo;

public interface ItemResultCallback {
    void loading();
    void failed(int msgCode);

    void success(GroupInfo info);
}
