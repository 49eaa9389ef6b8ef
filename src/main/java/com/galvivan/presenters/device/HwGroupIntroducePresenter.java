/*
 * Loads a hardware group's introduction and lets the current user delete the group or leave it,
 * both through HwGroupIntroduceModel; load failures are turned into message strings for the
 * VoiceCallback.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.models.device.HwGroupIntroduceModel;
import com.galvivan.models.callback.ItemResultCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.callback.VoiceCallback;

public class HwGroupIntroducePresenter {
    private HwGroupIntroduceModel model;
    private Context context;

    public HwGroupIntroducePresenter(Context context) {
        this.context = context;
        model = new HwGroupIntroduceModel(context);
    }

    public void getGroupIntroduce(long id, GroupInfo groupInfo, VoiceCallback introduceInterface) {
        model.getGroupIntroduce(id, groupInfo, new ItemResultCallback() {
            @Override
            public void loading() {
                introduceInterface.loading();
            }

            @Override
            public void success(GroupInfo result) {
                introduceInterface.success(result);
            }

            @Override
            public void failed(int failCode) {
                switch (failCode) {
                    case 301:
                        // 301 uses a hard-coded message rather than a string resource, though it
                        // is still skipped when context is null.
                        if (context != null)
                            introduceInterface.failed("你不在该硬件群中");
                        break;
                    case 504:
                        if (context != null)
                            introduceInterface.failed(context.getString(R.string.noNetwork));
                        break;
                    case 503:
                        if (context != null)
                            introduceInterface.failed(context.getString(R.string.overTime));
                        break;
                    case 501:
                        if (context != null)
                            introduceInterface.failed(context.getString(R.string.connectFail));
                        break;
                }

            }
        });
    }

    public void delOrOutGroup(GroupInfo groupInfo,SimpleLoadCallback delGroupInterface) {
        // Compares the current user's id with the group owner's id; the owner deletes the whole
        // group by device id, while any other member removes themselves, passing their own id for
        // both user arguments.
        boolean isGroupLeader = AppApplication.user.getUserId() == groupInfo.getOwnerId();
        if (isGroupLeader){
            model.deleteHwGroup(groupInfo.getDevice().getDeviceId(), delGroupInterface);
        }else {
            model.deleteUser(groupInfo.getDevice().getDeviceId(), AppApplication.user.getUserId(), AppApplication.user.getUserId(), delGroupInterface);
        }
    }
}
