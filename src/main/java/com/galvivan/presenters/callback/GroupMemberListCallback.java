/*
 * Receives a group-member load: a loading signal, then the member list or a failure code string.
 */
package com.galvivan.presenters.callback;

import com.galvivan.bean.GroupMember;

import java.util.List;

public interface GroupMemberListCallback {
    public void loading();

    public void success(List<GroupMember> members);

    public void failed(String code);
}
