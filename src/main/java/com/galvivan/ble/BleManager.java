package com.galvivan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.ToastUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 *
 * android 对蓝牙操作的所有方法都在这里实现
 */
public class BleManager {

    /**
     * Only CONNECTING, set by connect(), and CONNECTED or DISCONNECTED, set from the GATT
     * callback, are ever assigned.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private int mConnectionState = STATE_DISCONNECTED;

    private Context context;

    private String connectDeviceMacAdress;
    private String mBluetoothDeviceAddress;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback callback;
    /**
     * Payloads shorter than this are written as one packet. onMtuChanged only logs, so this stays
     * 20 unless set from outside.
     */
    public int mCurrentMtu = 20;//初始传输大小一般为20字节

    public BleManager(Context context, BluetoothGattCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 初始化蓝牙服务
     *
     * @return bool
     */
    public boolean initialize() {

        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger2.error("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // enable() only starts turning the adapter on, so this can return true before Bluetooth is
        // usable.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger2.error("Unable to obtain a BluetoothAdapter.");
            return false;
        } else if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        return true;
    }


    /**
     * 连接蓝牙设备
     *
     * @param address 地址
     * @return bool
     */
    public boolean connect(final String address) {
        Logger2.debug("开始连接从设备:" + address);
        // initialize() must have succeeded first.
        if (mBluetoothAdapter == null || address == null) {
            Logger2.error("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device.  Try to reconnect through the already connected
        // device with this address; otherwise close the old gatt first.
        if (mBluetoothGatt != null) {
            Logger2.debug("gatt.close()");
            // If the system already holds a GATT link to this address, the old client is closed, a
            // new client is opened on it and the method returns early. Otherwise the old client is
            // closed and dropped before a fresh connect.
            List<BluetoothDevice> connectedDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice device : connectedDevices) {
                if (device.getAddress().equals(address)) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = device.connectGatt(this.context, false, mGattCallback);
                    Logger2.debug("Trying to create a new connection.");
                    mBluetoothDeviceAddress = address;
                    mConnectionState = STATE_CONNECTING;
                    return true;
                }
            }

            mBluetoothGatt.close();
            mBluetoothGatt = null;

        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger2.error("Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this.context, false, mGattCallback);
        Logger2.debug("Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        // True means only that the request was issued; the outcome arrives in
        // onConnectionStateChange.
        mConnectionState = STATE_CONNECTING;
        return true;
    }


    /**
     * Forwards every event to the caller's callback. On connect it also starts service discovery,
     * so callers wait for onServicesDiscovered rather than calling discoverServices themselves.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            Logger2.error("蓝牙连接状态改变：" + gatt.getDevice().getAddress() + "--status=" + status + "--newstate=" + newState);
            // The caller is notified before mConnectionState changes and before discovery starts.
            callback.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                Logger2.debug("Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.d("BLEManagerModel", "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                Logger2.debug("Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            callback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            callback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            callback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Not forwarded, and mCurrentMtu is left as it is.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d("galvivan", "MTU:" + mtu);
        }
    };

    /**
     * 断开蓝牙连接
     */
    public void disconnect() {
        // Keeps the client object; call close() to release it.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger2.error("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * 关闭蓝牙连接
     */
    public void close() {
        // With no client open this returns at once and leaves the adapter on.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        // Turns Bluetooth off and clears the adapter, so initialize() must run again before
        // connect().
        mBluetoothAdapter.disable();
        mBluetoothAdapter = null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger2.error("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Sets local notification on a given characteristic and writes the matching enable or
     * disable notification value to its client configuration descriptor.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        Passed to {@code BluetoothGatt#setCharacteristicNotification}.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                 boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger2.error("BluetoothAdapter not initialized");
            return false;
        }
        boolean result = false;
        boolean temp = false;
        temp = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // The characteristic must carry the client configuration descriptor.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(BleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // True only when local registration and the descriptor write request were both accepted;
        // the write itself completes asynchronously.
        if (temp) {
            result = mBluetoothGatt.writeDescriptor(descriptor);
        }
        return result;
    }

    /**
     * 写入数据，超过MTU时按18字节分包，每包前加序号和是否还有后续包的标志
     *
     * @param characteristic 特征字
     * @param str            值
     * @return 是否写入成功
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] str) {
        boolean result = false;
        if (mBluetoothAdapter != null && mBluetoothGatt != null && mBluetoothAdapter.isEnabled()) {
            ToastUtil.show(context, "写入数据");
            // Strictly shorter: with mCurrentMtu 20, up to 19 bytes go raw with no header, and 20
            // bytes are split.
            if (mCurrentMtu > str.length) {
                characteristic.setValue(str);
                result = mBluetoothGatt.writeCharacteristic(characteristic);
                return result;
            }

            // Packet count is the ceiling of length / 18. For example, 40 bytes gives 3 packets
            // carrying 18, 18 and 4 bytes, each behind a 2-byte header, so at most 20 bytes each.
            int count = 0;
            if (str.length % 18 == 0) {
                count = str.length / 18;
            } else {
                count = str.length / 18 + 1;
            }

            // Writes are issued without waiting for onCharacteristicWrite. The 200 ms pause before
            // every packet, the first included, spaces them out and blocks the calling thread,
            // about 600 ms for 3 packets.
            for (int i = 0; i < count; i++) {
                try {
                    //每次传输发一条数据时，需要睡眠一段时间再发送下条消息
                    Thread.sleep(200);
                    // Header byte 0 is the packet index and byte 1 is 1 when more packets follow,
                    // 0 on the last one. For a length that is an exact multiple of 18, the final
                    // full chunk takes the else branch: 36 bytes gives packet 0 flagged 1 and
                    // packet 1 flagged 0.
                    if ((i + 1) * 18 < str.length) {
                        byte[] data = Arrays.copyOfRange(str, i * 18, (i + 1) * 18);
                        byte[] info = new byte[data.length + 2];
                        info[0] = (byte) i;
                        info[1] = 0x01;
                        System.arraycopy(data, 0, info, 2, data.length);
                        Log.d("ble", new String(info));
                        characteristic.setValue(info);
                        result = mBluetoothGatt.writeCharacteristic(characteristic);
                        // Stops at the first rejected write; packets already sent are not undone.
                        if (!result) {
                            return result;
                        }
                    } else {
                        byte[] data = Arrays.copyOfRange(str, i * 18, str.length);
                        byte[] info = new byte[data.length + 2];
                        info[0] = (byte) i;
                        info[1] = 0x0;
                        System.arraycopy(data, 0, info, 2, data.length);
                        Log.d("ble", new String(info));
                        characteristic.setValue(info);
                        result = mBluetoothGatt.writeCharacteristic(characteristic);
                        if (!result) {
                            return result;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger2.error("BluetoothAdapter not initialized");
        }

        return result;
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should
     * be invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null when no client is open; otherwise the services found by the last discovery.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }
}
