/*
 * Fetches a device's download list through GetDownLoadListModel and hands the result to a
 * DeviceDownloadListInterface. loadDeviceDownloadList sends the paging request. The model replies
 * through this class's GetDownloadListInterface overrides, which forward the list and size or the
 * failure code unchanged. The listener is not null-checked, so it must be set at construction.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.device.GetDownLoadListModel;

import java.util.List;

public class DeviceDownloadListPresenter implements GetDownloadListInterface {
    private GetDownLoadListModel getDownLoadListModel;
    private Context context;
    private DeviceDownloadListInterface deviceDownloadListInterface;

    public DeviceDownloadListPresenter(Context context, DeviceDownloadListInterface deviceDownloadListInterface) {
        this.context = context;
        this.deviceDownloadListInterface = deviceDownloadListInterface;
        // This presenter is passed as the model's callback target, so results come back through
        // getDownloadList and requestFail.
        getDownLoadListModel = new GetDownLoadListModel(context, this);
    }

    /**
     * direction, minId and count are handed to the model unchanged; this class neither validates
     * nor clamps them.
     */
    public void loadDeviceDownloadList(Long userId, String serialNum, int direction, Long minId, int count) {
        getDownLoadListModel.getDeviceDownLoadList(userId, serialNum, direction, minId, count);
    }


    @Override
    public void getDownloadList(List<AudioItem> deviceDownLoadList, Long size) {
        // The list and size go to the listener as received, even when the list is empty.
        deviceDownloadListInterface.getDeviceDownloadList(deviceDownLoadList, size);
    }

    @Override
    public void requestFail(int code) {
        // The failure code reaches the listener unchanged.
        deviceDownloadListInterface.requestFail(code);
    }
}
