/*
 * Receives a device info list, or an integer failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.bean.DeviceInfo;

import java.util.List;

public interface DeviceStateInterface {
    void loadDeviceListInfo(List<DeviceInfo> deviceInfoList);

    public void failed(int code);
}
