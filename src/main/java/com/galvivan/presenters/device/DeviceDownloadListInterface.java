/*
 * Receives one page of device download items with a size value, or an integer failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface DeviceDownloadListInterface {

    void getDeviceDownloadList(List<AudioItem> deviceDownLoadList , Long size);

    void requestFail(int code);
}
