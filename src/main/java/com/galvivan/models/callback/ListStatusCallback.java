/*
 * Listener for loading, failure by numeric message code, or success carrying a GroupMember list.
 */
package com.galvivan.models.callback;

import com.galvivan.bean.GroupMember;

import java.util.List;

public interface ListStatusCallback {
    void loading();
    void failed(int msgCode);

    void success(List<GroupMember> list);
}
