/*
 * Callback handed to BLEManagerModel.connect by OpenBluetoothPresenter. It reports start, SIM and
 * network state codes, a version flag with the device serial, and then failure or success.
 */
package com.galvivan.presenters.device;

public interface OpenBluetoothCallback {

    void start();

    void simAndNetStates(int simStateCode, int networkStateCode, int networkTypeCode);

    void versionAndDeviceId(boolean isOldVersion, String deviceSN);

    void failed(String error);

    void success();
}
