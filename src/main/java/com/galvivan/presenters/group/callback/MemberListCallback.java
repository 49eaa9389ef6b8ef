/*
 * Reports loading, then the group members or an error text.
 */
package com.galvivan.presenters.group.callback;

import com.galvivan.bean.GroupMember;

import java.util.List;

public interface MemberListCallback {

    void loading();

    void success(List<GroupMember> members);

    void failed(String error);
}
