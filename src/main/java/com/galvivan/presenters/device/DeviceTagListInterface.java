/*
 * Receives tag-filtered device audio items with a size value, or an integer failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface DeviceTagListInterface {
    void getDeviceTagList(List<AudioItem> DeviceTagList, Long size);

    void requestfail(int code);
}
