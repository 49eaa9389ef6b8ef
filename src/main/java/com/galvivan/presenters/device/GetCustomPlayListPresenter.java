/*
 * Loads a device's custom play list through GetCustomListModel. The model reports to this
 * presenter as a GetCustomPlayListInterface. Both lists and the code are forwarded unchanged to
 * the CustomPlayListInterface given at construction. The listener is not null-checked.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.device.GetCustomListModel;

import java.util.List;

public class GetCustomPlayListPresenter implements GetCustomPlayListInterface {
    private Context context;
    private CustomPlayListInterface customPlayListInterface;
    private final GetCustomListModel getCustomListModel;

    public GetCustomPlayListPresenter(Context context, CustomPlayListInterface customPlayListInterface) {
        this.context = context;
        this.customPlayListInterface = customPlayListInterface;
        // The model is given this presenter, which routes its results into the overrides below.
        getCustomListModel = new GetCustomListModel(context, this);
    }

    public void loadCustomPlayList(Long userId, String serialNum, Long minId, Long count) {
        // The paging values minId and count go to the model's getCustomVoiceList unchanged.
        getCustomListModel.getCustomVoiceList(userId, serialNum, minId, count);
    }


    @Override
    public void getCustomPlayList(List<AudioItem> customPlayList, List<AudioItem> deviceAudio, Long code) {
        // Both lists and the code are passed on as received.
        customPlayListInterface.getCustomPlayList(customPlayList, deviceAudio, code);
    }

    @Override
    public void requestFail(int code) {
        // The failure code reaches the listener unchanged.
        customPlayListInterface.requestFail(code);
    }
}
