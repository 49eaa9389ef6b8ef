/*
 * Forwards the user's group-list requests to MyGroupListModel with the page size fixed at 20. It
 * also passes on calls to update a group's message type and to reset the model's id array.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.models.group.MyGroupListModel;
import com.galvivan.models.group.interfaces.GroupListInterface;

public class MyGroupListPresenter {

    private MyGroupListModel model;

    public MyGroupListPresenter(Context context) {
        model = new MyGroupListModel(context);
    }

    public void getGroupList(long userId, int page, final GroupListInterface groupListInterface) {
        model.getGroupList(userId, page, 20, groupListInterface);
    }

    public void updateGroupMessage(long groupId, long type) {
        // The group id is turned into its decimal string, e.g. 42 becomes "42".
        model.updateGroupMessage(groupId + "", type);
    }

    public void initIdArray() {
        model.initIdArray();
    }
}
