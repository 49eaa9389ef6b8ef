/*
 * Loads voice lists for a hardware group from two sources: published audio through the
 * exam-contract model from ModelFactory, and collected audio through HwGroupAddVoiceModel; both
 * report to the same VoiceListCallback passed in by the caller.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.contract.ExamContract;
import com.galvivan.models.device.HwGroupAddVoiceModel;
import com.galvivan.presenters.callback.VoiceListCallback;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;

public class HwGroupAddVoicePresenter {
    private ExamContract.Presenter model;
    private HwGroupAddVoiceModel voiceModel;

    public HwGroupAddVoicePresenter(Context context) {
        model = ModelFactory.createMyPreviewModel(context);
        voiceModel = new HwGroupAddVoiceModel(context);
    }

    public void getPublisheAudio(long hwGroupId, int page, VoiceListCallback addVoiceInterface) {
        // Requests pages of 20 items; the fixed 1L argument is passed unchanged to the model.
        model.loadExam(hwGroupId, page, 20, 1L, new ExamContract.Callback() {
            @Override
            public void onLoading() {
                addVoiceInterface.loading();
            }

            @Override
            public void onSuccess(int requestCounter, long requestStartTime, long requestEndTime, ArrayList<AudioItem> datas, boolean hasAllDatas) {
                addVoiceInterface.success(datas);

            }

            public void onAllListSuccess(ArrayList<AudioItem> datas) {
            }

            @Override
            public void updateSuccess() {
            }

            @Override
            public void onFailure(int requestCounter, String error) {
                addVoiceInterface.failed(error);
            }
        });
    }

    public void getCollectionAudio(long hwGroupId, int page, VoiceListCallback addVoiceInterface) {
        voiceModel.getCollectVoice(hwGroupId, page, addVoiceInterface);
    }
}
