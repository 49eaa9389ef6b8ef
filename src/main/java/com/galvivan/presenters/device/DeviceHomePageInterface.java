/*
 * View-facing receiver for device tag data or an integer failure code; DeviceLablePresenter
 * forwards to it.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.DeviceTag;

import java.util.List;

public interface DeviceHomePageInterface {

    void getLableData(List<DeviceTag> data);

    void getLableDataFail(int code);

}
