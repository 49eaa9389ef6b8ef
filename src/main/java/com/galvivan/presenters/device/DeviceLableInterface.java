/*
 * Model-facing callbacks for device tag data or an integer failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.DeviceTag;

import java.util.List;

public interface DeviceLableInterface {
    void getLableData(List<DeviceTag> deviceLbaleList);

    void getLableDataFail(int code);
}
