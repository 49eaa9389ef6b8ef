/*
 * Holds the UUID strings for one BLE service, its characteristics and the standard client
 * characteristic configuration descriptor, and parses each into a UUID constant once, at class
 * load. BleManager uses CLIENT_CHARACTERISTIC_CONFIG when switching notifications, and
 * BluetoothScanner filters its scan by SERVICE_WIFI.
 */
package com.galvivan.ble;

import java.util.UUID;

/**
 * GATT属性类，主要存储了对应服务的characteristic的uuid，特征字，用来蓝牙连接
 *
 */
public class BleGattAttributes {
	// 服务
    public static String SERVICE_WIFI = "00001111-0000-1000-8000-00805f9b34fb";
    
    public static String CHARACTERISTIC_SET_WIFI_NAME_AND_PASSWORD = "00008888-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_WIFI_CONNECT_RESULT = "00008889-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_IS_REGISTER = "00008891-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_IS_4G = "00008892-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 on the Bluetooth base UUID is the standard Client Characteristic Configuration
     * descriptor, so callers parse this string themselves because it has no UUID constant.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_USE_4G = "00008894-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_NETWORK_STATE = "00008895-0000-1000-8000-00805f9b34fb";

    /**
     * The UUID constants are computed from the string fields only once, at class initialization,
     * so later reassigning one of those non-final strings leaves its UUID unchanged.
     */
    public static final UUID UUID_SERVICE_WIFI = UUID.fromString(SERVICE_WIFI);
    public static final UUID UUID_WIFI_NAME_AND_PASSWORD = UUID.fromString(CHARACTERISTIC_SET_WIFI_NAME_AND_PASSWORD);
    public static final UUID UUID_WIFI_CONNECT_RESULT = UUID.fromString(CHARACTERISTIC_WIFI_CONNECT_RESULT);
    public static final UUID UUID_IS_REGISTER = UUID.fromString(CHARACTERISTIC_IS_REGISTER);
    public static final UUID UUID_IS_4G = UUID.fromString(CHARACTERISTIC_IS_4G);
    public static final UUID UUID_USE_4G = UUID.fromString(CHARACTERISTIC_USE_4G);
    public static final UUID UUID_NETWORK_STATE = UUID.fromString(CHARACTERISTIC_NETWORK_STATE);
}
