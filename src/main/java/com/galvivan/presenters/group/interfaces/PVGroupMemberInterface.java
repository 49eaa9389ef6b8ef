/*
 * Delivers loading, the GroupMember list, or a failure message for a member-list request.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.GroupMember;

import java.util.List;

public interface PVGroupMemberInterface {

    void loading();

    void success(List<GroupMember>list);

    void failed(String message);

}
