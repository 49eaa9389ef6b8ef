/*
 * Relays a device-state request: initDeviceListInfo stores the view callback and asks the model,
 * built with this presenter as its listener, for the current user's devices; results come back
 * through loadDeviceListInfo or failed and are passed to that callback.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.bean.DeviceInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.models.device.GetDeviceStateModel;

import java.util.List;

/**
 * 硬件状态presenter
 */
public class GetDeviceStatePresenter implements DeviceStateInterface {
    private Context context;
    private GetDeviceStateModel getDeviceStateModel;
    /**
     * Null until initDeviceListInfo runs; the null checks below drop any model result that arrives
     * before then.
     */
    private GetDeviceStateInterface getDeviceStateInterface;

    public GetDeviceStatePresenter(Context context) {
        this.context = context;
        getDeviceStateModel = new GetDeviceStateModel(context, this);
    }

    public void initDeviceListInfo(GetDeviceStateInterface interface_) {
        getDeviceStateInterface = interface_;
        getDeviceStateModel.initDeviceStateInfo(AppApplication.user.getUserId());
    }

    @Override
    public void loadDeviceListInfo(List<DeviceInfo> list) {
        if (getDeviceStateInterface != null) {
            getDeviceStateInterface.getDeviceListInfo(list);
        }
    }

    @Override
    public void failed(int failCode) {
        if (getDeviceStateInterface != null) {
            getDeviceStateInterface.failed(failCode);
        }
    }
}
