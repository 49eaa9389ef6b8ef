/*
 * Fills a GroupInfo's member list on a background thread, querying the member DAO by group id and
 * current user id.
 */
package com.galvivan.models.device;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupMemberDao;

import java.util.List;

public class HwGroupDetailsModel {
    private GroupMemberDao memberDao;

    public HwGroupDetailsModel(Context context) {
        this.memberDao = GroupMemberDao.getInstance(context);
    }

    /**
     * Returns at once; setMembers runs later on the worker thread with no notice to the caller,
     * and currentUser must be non-null by then.
     */
    public void setGroupMemberList(final GroupInfo group) {
        // Loads the group's members off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GroupMember> memberArr = memberDao.queryMembers(group.getGroupId(), AppApplication.currentUser.getUserId());
                group.setMembers(memberArr);
            }
        }).start();
    }
}
