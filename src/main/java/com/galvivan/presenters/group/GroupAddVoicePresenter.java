/*
 * Feeds the add-voice picker with two kinds of audio list for a user: published audio from the
 * injected IVoiceList model and collected audio from GroupAddVoiceModel. Both report to the
 * PVAddVoiceInterface given on each call, and no state is kept between calls.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.models.group.GroupAddVoiceModel;
import com.galvivan.presenters.group.interfaces.PVAddVoiceInterface;
import com.galvivan.util.Injection;

import java.util.ArrayList;

/**
 * FileName: GroupAddVoicePresenter
 */
public class GroupAddVoicePresenter {

    private IVoiceList.Model model;
    private GroupAddVoiceModel voiceModel;

    public GroupAddVoicePresenter(Context context) {
        model = Injection.injectPublishedAudioModel(context);
        voiceModel = new GroupAddVoiceModel(context);
    }

    public void getPublisheAudio(long userId, int page, final PVAddVoiceInterface addVoiceInterface) {
        // Requests a page size of 20 with the fixed flag 1L. The full-list callback is left empty,
        // so only paged results reach the view.
        model.getAudioList(userId, page, 20, 1L, new IVoiceList.GetAudioListCallback() {

            @Override
            public void onSuccess(int friendId, long startIndex, long resultCount, ArrayList<Audio> dataList, boolean isFromNet) {
                addVoiceInterface.success(dataList);
            }

            @Override
            public void onAllListSuccess(ArrayList<Audio> dataList) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The view receives errorMsg, not the numeric code.
                addVoiceInterface.failed(errorMsg);
            }

            @Override
            public void onLoading() {
                addVoiceInterface.loading();
            }
        });
    }

    public void getCollectionAudio(long userId, int page, PVAddVoiceInterface addVoiceInterface) {
        // The view callback is handed straight to the model, so the model alone drives loading,
        // success and failure.
        voiceModel.getCollectVoice(userId, page, addVoiceInterface);
    }

}
