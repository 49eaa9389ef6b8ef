/*
 * Passes a group edit, made of the Group plus a picture path, to GroupEditModel and relays the
 * model's loading, success and failure to the edit view. Only the model is kept as state, so calls
 * are independent of each other.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.bean.Group;
import com.galvivan.models.group.GroupEditModel;
import com.galvivan.models.group.interfaces.MPEditGroupInterface;
import com.galvivan.presenters.group.interfaces.PVEditGroupInfoInterface;

/**
 * Group edit Information presenter.
 */
public class GroupEditPresenter {

    private GroupEditModel model;

    public GroupEditPresenter(Context context) {
        model = new GroupEditModel(context);
    }

    /**
     * picPath is passed on unchecked, and success carries no data back to the view.
     */
    public void EditGroupInfo(Group group, String picPath, final PVEditGroupInfoInterface editGroupInfoInterface) {
        model.editGroupInfo(group, picPath, new MPEditGroupInterface() {
            @Override
            public void loading() {
                editGroupInfoInterface.loading();
            }

            @Override
            public void success() {
                editGroupInfoInterface.success();
            }

            @Override
            public void failed(String result) {
                editGroupInfoInterface.failed(result);
            }
        });
    }
}
