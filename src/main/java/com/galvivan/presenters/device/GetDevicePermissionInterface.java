/*
 * Model-facing callbacks for one page of device permission entries with an int type, or a failure
 * code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.DevicePermission;

import java.util.List;

public interface GetDevicePermissionInterface {
    void getDevicePermissionData(List<DevicePermission> devicePermissionList,int type);

    void requestDevicePermissionDatafail(int code);
}
