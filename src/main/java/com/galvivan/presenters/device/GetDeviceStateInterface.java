/*
 * Receives a device list, or a failure code, from a device-state request.
 */
package com.galvivan.presenters.device;

import com.galvivan.bean.DeviceInfo;

import java.util.List;

/**
 * 硬件状态返回接口
 */
public interface GetDeviceStateInterface {
    void getDeviceListInfo(List<DeviceInfo> list);

    void failed(int failCode);
}
