/*
 * Thin wrapper that hands a Group to GroupDetailsModel's setGroupMemberList. Nothing is returned
 * or reported back to a view.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.bean.Group;
import com.galvivan.models.group.GroupDetailsModel;

/**
 * group detail info presenter
 */
public class GroupDetailsPresenter {

    private GroupDetailsModel model;

    public GroupDetailsPresenter(Context context) {
        model = new GroupDetailsModel(context);
    }

    public void setGroupMemberList(Group group) {
        model.setGroupMemberList(group);
    }
}
