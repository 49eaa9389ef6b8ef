/*
 * Thin front for Bluetooth setup. The Bluetooth state check and LE scans go through a
 * BluetoothScanner created by this presenter. Connecting, reading the current device and teardown
 * go through the BLEManagerModel obtained from getInstance.
 */
package com.galvivan.presenters.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.galvivan.ble.BluetoothScanner;
import com.galvivan.models.device.BLEManagerModel;

public class OpenBluetoothPresenter {
    BluetoothScanner scanner;
    BLEManagerModel bleManagerModel;
    private Context context;

    public OpenBluetoothPresenter(Context context) {
        this.context = context;
        // The model is not created here. destroy calls destroy on whatever instance getInstance
        // returned, and SetWifiPresenter also takes its model from getInstance and destroys it.
        bleManagerModel = BLEManagerModel.getInstance();
        scanner = new BluetoothScanner();
    }

    public boolean checkBluetoothState() {
        return scanner.checkBluetoothState();
    }


    public void startLeScan(Handler handler, BluetoothAdapter.LeScanCallback callback) {
        scanner.startScanLeDevice(handler, callback);
    }

    public void stopLeScan() {
        scanner.stopScanLeDevice();
    }

    public void connectDevice(BluetoothDevice device, OpenBluetoothCallback callback) {
        bleManagerModel.connect(device, callback);
    }

    public BluetoothDevice getCurrentConnectDevice() {
        return bleManagerModel.getCurrentConnectDevice();
    }

    public void destroy() {
        bleManagerModel.destroy();
    }
}
