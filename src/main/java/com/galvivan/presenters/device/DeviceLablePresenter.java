/*
 * Loads device tags through DeviceLableModel. The model reports back to this presenter as a
 * DeviceLableInterface. Each result is forwarded unchanged to the DeviceHomePageInterface given at
 * construction. That listener is not null-checked.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.DeviceTag;
import com.galvivan.models.device.DeviceLableModel;

import java.util.List;

public class DeviceLablePresenter implements DeviceLableInterface {
    private final DeviceLableModel deviceLableModel;
    private Context context;
    private DeviceHomePageInterface deviceHomePageInterface;

    public DeviceLablePresenter(Context context, DeviceHomePageInterface deviceHomePageInterface) {
        this.context = context;
        this.deviceHomePageInterface = deviceHomePageInterface;
        // The model is given this presenter, so its results arrive in the two overrides below.
        deviceLableModel = new DeviceLableModel(context, this);
    }

    public void loadLableData(Long code) {
        // The Long code is passed straight to the model.
        deviceLableModel.loadLableData(code);
    }

    @Override
    public void getLableData(List<DeviceTag> data) {
        // The tag list is handed over as received.
        deviceHomePageInterface.getLableData(data);
    }


    @Override
    public void getLableDataFail(int code) {
        // The failure code passes through unchanged.
        deviceHomePageInterface.getLableDataFail(code);
    }
}
