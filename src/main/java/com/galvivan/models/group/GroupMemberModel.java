/*
 * Loads the stored members of a group for the current user on a new thread and attaches them to
 * the given GroupInfo. The method returns before the query ends and nothing signals completion, so
 * the members appear on the group some time later.
 */
package com.galvivan.models.group;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupMemberDao;

import java.util.List;

public class GroupMemberModel{

    private GroupMemberDao groupDao;
    public GroupMemberModel(Context context) {
        groupDao = GroupMemberDao.getInstance(context);
    }

    public void loadMembers(final GroupInfo group){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Group and user ids are passed to the query as strings.
                List<GroupMember> members = groupDao.queryMembers("" + group.getGroupId(), "" + AppApplication.userInfo.getUserId());
                group.setMembers(members);
            }
        }).start();
    }
}
