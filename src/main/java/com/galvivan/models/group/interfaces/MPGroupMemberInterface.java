/*
 * Reports loading, the loaded group members on success, or a failure response code.
 */
package com.galvivan.models.group.interfaces;

import com.galvivan.bean.GroupMember;

import java.util.List;

public interface MPGroupMemberInterface {

    void loading();

    void success(List<GroupMember> groupMembers);

    void failed(int respCode);
}
