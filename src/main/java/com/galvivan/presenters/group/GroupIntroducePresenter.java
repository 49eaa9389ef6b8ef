/*
 * Serves the group introduction screen. It loads a group's details through GroupIntroduceModel and
 * handles deleting or leaving a group through DelOrOutGroupModel, wrapping the caller's view
 * interface in a model callback on each call. Load failures are turned from numeric codes into
 * localized strings using the stored Context. Delete-or-leave failures pass the model's text
 * through unchanged.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.models.group.DelOrOutGroupModel;
import com.galvivan.models.group.GroupIntroduceModel;
import com.galvivan.models.group.interfaces.MPDelOrOutGroupInterface;
import com.galvivan.models.group.interfaces.MPGroupIntroduceInterface;
import com.galvivan.presenters.group.interfaces.PVDelOrOutGroupInterface;
import com.galvivan.presenters.group.interfaces.PVGroupIntroduceInterface;

/**
 * GroupIntroducePresenter
 */
public class GroupIntroducePresenter {

    /**
     * Kept for string lookup in failure messages; when it is null, those messages are not sent.
     */
    private Context context;
    private GroupIntroduceModel model;
    private DelOrOutGroupModel groupModel;

    public GroupIntroducePresenter(Context context) {
        this.context = context;
        model = new GroupIntroduceModel(context);
        groupModel = new DelOrOutGroupModel(context);
    }

    public void getGroupIntroduce(long userId, long groupId, final PVGroupIntroduceInterface introduceInterface) {
        model.getGroupIntroduce(userId, groupId, new MPGroupIntroduceInterface() {
            @Override
            public void loading() {
                introduceInterface.loading();
            }

            @Override
            public void success(Group group) {
                introduceInterface.success(group);
            }

            // Only codes 501, 503 and 504 map to a message. Any other code, or a null context,
            // ends the request with no failure callback to the view.
            @Override
            public void failed(int errorCode) {
                switch (errorCode) {
                    case 501:
                        if (context != null) {
                            introduceInterface.failed(context.getString(R.string.connectFail));
                        }
                        break;
                    case 503:
                        if (context != null) {
                            introduceInterface.failed(context.getString(R.string.overTime));
                        }
                        break;
                    case 504:
                        if (context != null) {
                            introduceInterface.failed(context.getString(R.string.noNetwork));
                        }
                        break;
                }
            }
        });
    }

    public void delOrOutGroup(Group group, final PVDelOrOutGroupInterface groupInterface) {
        // 1 when the current user is the group master, otherwise 0
        int type = AppApplication.consumer.getUserId() == group.getGroupMasterId()
                ? 1 : 0;
        // type is worked out from the signed-in user in AppApplication.consumer, not from an
        // argument. For example, consumer id 7 with master id 7 gives 1, and consumer id 8 gives
        // 0.
        groupModel.delOrOutGroup(type, group, new MPDelOrOutGroupInterface() {
            @Override
            public void loading() {
                groupInterface.loading();
            }

            @Override
            public void success() {
                groupInterface.success();
            }

            @Override
            public void failed(String result) {
                // The model's text is forwarded as it is, with no code mapping.
                groupInterface.failed(result);
            }
        });
    }
}
