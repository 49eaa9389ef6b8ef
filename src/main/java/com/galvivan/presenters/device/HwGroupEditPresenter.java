/*
 * Saves a hardware group's device name and introduction through ChangeDeviceInfoModel, which
 * reports back to this presenter; the name-success and failure results go to the callback stored
 * by the latest EditGroupInfo call.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.models.device.ChangeDeviceInfoModel;
import com.galvivan.presenters.callback.ResultCallback;

public class HwGroupEditPresenter implements ChangeDeviceInfoModel.ChangeDeviceInfoListener {
    private ChangeDeviceInfoModel model;
    /**
     * Overwritten on each EditGroupInfo call, so overlapping requests all report to the last
     * callback given.
     */
    ResultCallback editGroupInfoInterface;

    public HwGroupEditPresenter(Context context) {
        model = new ChangeDeviceInfoModel(context, this);
    }

    public void EditGroupInfo(GroupInfo groupInfo, String editContent, ResultCallback saveInterface) {
        editGroupInfoInterface = saveInterface;
        model.loadChangeNickName(groupInfo.getDevice().getName(), groupInfo.getDevice().getIntroduce(), groupInfo.getDevice().getDeviceId(), AppApplication.user.getUserId());
    }

    /**
     * This result is not relayed; only requestNameSuccess counts as success.
     */
    @Override
    public void requestSuccess(String importType) {

    }

    @Override
    public void requestNameSuccess(String groupName) {
        editGroupInfoInterface.success();
    }

    @Override
    public void requestFail(String error) {
        editGroupInfoInterface.failed(error);
    }
}
