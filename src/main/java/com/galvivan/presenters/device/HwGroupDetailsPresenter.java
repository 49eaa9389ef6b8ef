/*
 * Publishes a voice post to a hardware group and manages its member list: setGroupMemberList
 * delegates to HwGroupDetailsModel, while publishVoice hands the files to VoiceUploadModel, which
 * reports back to this presenter. Only success and failure are relayed to the view callback;
 * progress and check results stop here.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.models.publish.callback.PublishCallback;
import com.galvivan.models.device.HwGroupDetailsModel;
import com.galvivan.models.publish.VoiceUploadModel;

import java.util.ArrayList;

public class HwGroupDetailsPresenter implements PublishCallback {
    private HwGroupDetailsModel model;
    private VoiceUploadModel publishModel;
    private PublishCallback publishView;

    public HwGroupDetailsPresenter(Context context, PublishCallback view) {
        model = new HwGroupDetailsModel(context);
        publishModel = new VoiceUploadModel(context, this);
        publishView = view;
    }

    public void setGroupMemberList(GroupInfo groupInfo) {
        model.setGroupMemberList(groupInfo);
    }

    public void publishVoice(
            GroupInfo groupInfo,
            String voiceTime,
            String audioLocalPath,
            int timeSeconds,
            String pictureLocalPath,
            ArrayList<String> pictureLocalPaths,
            boolean isBody,
            boolean is_response
    ) {
        // Passes null as the second argument and the fixed value 2 as the last, in the model's
        // parameter order; the remaining values go through unchanged.
        publishModel.uploadVoiceFile(
                groupInfo,
                null,
                voiceTime,
                audioLocalPath,
                timeSeconds,
                pictureLocalPath,
                pictureLocalPaths,
                isBody,
                is_response,
                2
        );
    }

    @Override
    public void publishSucceed() {
        publishView.publishSucceed();
    }

    @Override
    public void publishFail(int failCode) {
        publishView.publishFail(failCode);
    }

    /**
     * Progress, MD5 and identification results are received but not passed on to the view.
     */
    @Override
    public void uploadProgress(int percent) {

    }

    public void md5CheckResult(int flag) {

    }

    @Override
    public void baiduIdentifyResult(String result) {

    }
}
