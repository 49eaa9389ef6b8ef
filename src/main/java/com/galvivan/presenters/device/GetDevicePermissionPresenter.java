/*
 * Loads device permission entries page by page through GetDevicePermissionModel. The model reports
 * to this presenter as a GetDevicePermissionInterface. Results are forwarded to the nested
 * DevicePermissionInterface given at construction. That listener is not null-checked.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.DevicePermission;
import com.galvivan.models.device.GetDevicePermissionModel;

import java.util.List;

public class GetDevicePermissionPresenter implements GetDevicePermissionInterface {
    private Context context;
    private final GetDevicePermissionModel getDevicePermissionModel;
    private DevicePermissionInterface devicePermissionInterface;

    public GetDevicePermissionPresenter(Context context, DevicePermissionInterface devicePermissionInterface) {
        this.context = context;
        // The model is built with this presenter as its listener before the view listener field is
        // assigned.
        this.getDevicePermissionModel = new GetDevicePermissionModel(context, this);
        this.devicePermissionInterface = devicePermissionInterface;
    }

    public void loadDevicePermissionData(String serialNum, Long userId, int page, int pageSize) {
        // page and pageSize go to the model unchanged; this class does not validate them.
        getDevicePermissionModel.loadDevicePermission(serialNum,userId,page,pageSize);
    }
    @Override
    public void getDevicePermissionData(List<DevicePermission> devicePermissionList,int type) {
        // The model's type value is passed into the listener's second parameter, which that
        // interface names code.
        devicePermissionInterface.getDevicePermissionData(devicePermissionList,type);

    }

    @Override
    public void requestDevicePermissionDatafail(int code) {
        // The failure method is renamed on the way: requestDevicePermissionDatafail becomes
        // requestPermissionFail.
        devicePermissionInterface.requestPermissionFail(code);
    }


    /**
     * 授权设备权限
     */
    public interface DevicePermissionInterface {
        /**
         * The second argument carries the type value passed on by the enclosing presenter.
         */
        void getDevicePermissionData(List<DevicePermission> devicePermissionList, int code);

        void requestPermissionFail(int code);

    }
}
