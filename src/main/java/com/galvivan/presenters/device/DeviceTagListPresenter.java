/*
 * Loads device audio filtered by tag through DeviceTagVoiceListModel. The model reports to this
 * presenter as a GetDeviceTagListInterface. Each result is forwarded unchanged to the
 * DeviceTagListInterface given at construction. The listener is not null-checked, so it must be
 * non-null when results arrive.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.device.DeviceTagVoiceListModel;

import java.util.List;

public class DeviceTagListPresenter implements GetDeviceTagListInterface {
    private DeviceTagVoiceListModel deviceTagVoiceListModel;
    private Context context;
    private DeviceTagListInterface deviceTagListInterface;

    public DeviceTagListPresenter(Context context, DeviceTagListInterface deviceTagListInterface) {
        this.context = context;
        this.deviceTagListInterface = deviceTagListInterface;
        // The model receives this presenter as its listener, which routes results into the two
        // overrides below.
        deviceTagVoiceListModel = new DeviceTagVoiceListModel(context, this);
    }

    public void loadDeviceTagList(Long userId, String tagType, String tagValue, Long minId, Long count) {
        // The user id, tag type and value, and the paging values minId and count go to the model
        // unchanged.
        deviceTagVoiceListModel.getDeviceTagVoice(userId, tagType, tagValue, minId, count);
    }

    @Override
    public void getDeviceTagListInterface(List<AudioItem> deviceTagAudio, Long size) {
        // The audio list and size are passed along as received.
        deviceTagListInterface.getDeviceTagList(deviceTagAudio, size);
    }

    @Override
    public void requestfail(int code) {
        // The failure code reaches the listener unchanged.
        deviceTagListInterface.requestfail(code);
    }
}
