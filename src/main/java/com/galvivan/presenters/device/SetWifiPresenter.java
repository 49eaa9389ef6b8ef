/*
 * Drives Wi-Fi setup through two models. The WifiManagerModel created here handles lifecycle
 * calls, scanning, the Wi-Fi list, changing a device's network and reading its current
 * credentials. The BLEManagerModel from getInstance sends new credentials over Bluetooth, sets the
 * 4G state and is destroyed in onDestroy.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.WifiCredentials;
import com.galvivan.application.AppApplication;
import com.galvivan.models.device.BLEManagerModel;
import com.galvivan.models.device.WifiManagerModel;

public class SetWifiPresenter {
    WifiManagerModel mWifiManagerModel;
    BLEManagerModel bleManagerModel;
    Context context;

    public SetWifiPresenter(Context context) {
        this.context = context;
        mWifiManagerModel = new WifiManagerModel(context);
        bleManagerModel = BLEManagerModel.getInstance();
    }

    public void onResume() {
        mWifiManagerModel.onResume();
    }

    public void onPause() {
        mWifiManagerModel.onPause();
    }

    public void startScan() {
        mWifiManagerModel.startScan();
    }

    public void getWifiList(WifiManagerModel.UpdateResultInterface updateResultInterface) {
        mWifiManagerModel.getWifiList(updateResultInterface);
    }

    public boolean setWifiNameAndPassword(String wifiName, String wifiPassword, SetWifiResultInterface resultInterface) {
        // The name and password are wrapped in a WifiCredentials before the Bluetooth model sends
        // them. The boolean comes back from that model unchanged.
        WifiCredentials credentials = new WifiCredentials(wifiName, wifiPassword);
        return bleManagerModel.setWifiNameAndPassword(credentials, resultInterface);
    }

    /**
     * This overload shares the method name above but goes through
     * WifiManagerModel.alterWIFINetwork, taking a serial number and a device ID instead of a Wi-Fi
     * name.
     */
    public void setWifiNameAndPassword(String oldSerialNo, String wifiPassword, String deviceID, boolean startregister, SetWifiResultInterface resultInterface) {
        mWifiManagerModel.alterWIFINetwork(oldSerialNo, wifiPassword, deviceID, startregister, resultInterface);
    }


    public void getCurrentWifiNameAndPassword(String deviceID, SetWifiResultInterface resultInterface) {
        // The user id is read from AppApplication.account, so an account must be set before this
        // call.
        mWifiManagerModel.getCurrentWifiNameAndPassword(deviceID, AppApplication.account.getUserId(), resultInterface);
    }


    public void onDestroy() {
        bleManagerModel.destroy();
    }

    public void isSuccess(boolean networkState, BLEManagerModel.UseCallBack callback) {
        bleManagerModel.set4G(networkState, callback);
    }
}
