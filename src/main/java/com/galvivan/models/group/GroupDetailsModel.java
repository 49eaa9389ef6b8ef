/*
 * Fills a group's member list from the local database for the current user. The query runs on a
 * new thread and writes into the passed Group with no callback, so the list is set only some time
 * after setGroupMemberList returns.
 */
package com.galvivan.models.group;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.db.GroupMemberDao;

import java.util.List;

/**
 * 群频道详情
 */
public class GroupDetailsModel {

    private GroupMemberDao memberDao;

    public GroupDetailsModel(Context context) {
        memberDao = GroupMemberDao.getInstance(context);
    }

    public void setGroupMemberList(final Group group){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GroupMember> memberList = memberDao.selectPositionMember(group.getGroupId()+"", AppApplication.consumer.getUserId()+"");
                group.setMemberList(memberList);
            }
        }).start();

    }
}
