/*
 * Drives a BLE connection to one device as a lazily created singleton: it writes Wi-Fi
 * credentials, switches 4G use, and relays status notifications. GATT callbacks update
 * mConnectionState and post a message to the Handler, which runs on the Looper of the thread that
 * created the instance. State goes DISCONNECTED, then CONNECTING on connect, DISCOVER_SERVICE when
 * the link comes up and CONNECTED after services are discovered. Only at CONNECTED does the
 * handler look up characteristics, enable notifications and report success 4 seconds later. Write
 * results arrive as notifications and go to whichever callbacks were stored last.
 */
package com.galvivan.models.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvivan.entity.WifiCredentials;
import com.galvivan.application.AppApplication;
import com.galvivan.ble.BleGattAttributes;
import com.galvivan.ble.BleManager;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.OpenBluetoothCallback;
import com.galvivan.presenters.device.SetWifiResultInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BLEManagerModel {
    /** 连接中 **/
    public final static int STATE_CONNECTING = 100;
    /** 已经连接 **/
    public final static int STATE_CONNECTED = 101;
    /** 没有连接 **/
    public final static int STATE_DISCONNECTED = 102;
    /** 已连接，正在发现service **/
    public final static int STATE_DISCOVER_SERVICE = 103;

    /**
     * These codes double as Handler message what values; the handler has no case for
     * STATE_CHARACTERISTIC_READ, so a posted read message has no effect.
     */
    public final static int STATE_CHARACTERISTIC_READ = 201;
    public final static int STATE_CHARACTERISTIC_WRITE = 202;
    public final static int STATE_CHARACTERISTIC_CHANGED = 203;

    /**
     * Each of these tags a notification from one characteristic: register state, 4G version, and
     * SIM and network state.
     */
    public final static int STATE_CHARACTERISTIC_IS_REGISTER_CHANGED = 204;
    public final static int STATE_CHARACTERISTIC_IS_4G_CHANGED = 205;
    public final static int STATE_CHARACTERISTIC_NET_STATE_CHANGED = 206;

    /**
     * Holds one of 100 to 103. The write methods and getCurrentConnectDevice act only when it
     * equals STATE_CONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private Context context;

    private BleManager bleManager;

    /**
     * These handles are filled by findCharacteristics once services are discovered and stay null
     * before that; the write methods pass them to BleManager as they are.
     */
    BluetoothGattService mWifiGattService;
    BluetoothGattCharacteristic writeCharacteristic = null;
    BluetoothGattCharacteristic resultCharacteristic = null;
    BluetoothGattCharacteristic isRegisterCharacteristic = null;
    BluetoothGattCharacteristic is4GCharacteristic = null;
    BluetoothGattCharacteristic use4g = null;
    BluetoothGattCharacteristic simAndNetStates = null;

    private SetWifiResultInterface setWifiResultInterface;
    private OpenBluetoothCallback openBluetoothCallback;

    BluetoothDevice mCurrentConnectDevice;

    private static BLEManagerModel instance = null;

    /**
     * True while a Wi-Fi result is still awaited. The timeout runnable reports failure only while
     * it is true, so each path that delivers or reports a result clears it first.
     */
    private boolean isTimeOut;

    /**
     * Set from the 4G notification. While it is true, a Wi-Fi result that does not contain
     * "failed" is also sent to versionAndDeviceId.
     */
    private boolean is4G = false;
    /**
     * Uses the application context rather than a caller's context, so the long-lived singleton and
     * its BleManager hold no screen context.
     */
    private BLEManagerModel() {
        bleManager = new BleManager(AppApplication.appContext, gattCallback);
        bleManager.initialize();
    }

    /**
     * The first call must come from a thread that has a Looper, because the Handler field is
     * created with the instance. After destroy clears the instance, the next call builds a new
     * instance and a new BleManager.
     */
    public static BLEManagerModel getInstance(){
        if (instance == null){
            instance = new BLEManagerModel();
        }
        return instance;
    }

    /**
     * The state and the target device are reset before the null check, so even a rejected attempt
     * leaves the state DISCONNECTED. start() fires before bleManager.connect; if connect returns
     * false the state stays DISCONNECTED and nothing reports failure here.
     */
    public void connect(BluetoothDevice device, OpenBluetoothCallback openBluetoothCallback){
        this.openBluetoothCallback = openBluetoothCallback;
        mConnectionState = STATE_DISCONNECTED;
        mCurrentConnectDevice = device;
        if(bleManager == null) {
            if(this.openBluetoothCallback != null){
                this.openBluetoothCallback.failed("bleManager is null");
            }
            return;
        }
        openBluetoothCallback.start();
        boolean result = bleManager.connect(device.getAddress());
        if(result){
            mConnectionState = STATE_CONNECTING;
        }
    }

    /**
     * Marks the state disconnected at once instead of waiting for the GATT callback, so write
     * methods refuse immediately.
     */
    public void disconnect(){
        bleManager.disconnect();
        mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * Arms a 3 * 60 * 1000 = 180000 ms timeout, then writes {"name":...,"password":...} as UTF-8
     * JSON to the write characteristic. A true return only means the write was accepted locally;
     * success or failure of the Wi-Fi join arrives later as a result-characteristic notification.
     */
    public boolean setWifiNameAndPassword(WifiCredentials wifiCredentials, SetWifiResultInterface setWifiResultInterface){
        this.setWifiResultInterface = setWifiResultInterface;

        isTimeOut = true;
        // Removing the pending runnable first means a repeated call restarts the 180000 ms window
        // instead of adding a second timeout.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 3 * 60 * 1000);
        boolean result = false;
        if(mConnectionState == STATE_CONNECTED && bleManager != null){
            setWifiResultInterface.loading();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", wifiCredentials.getName());
                jsonObject.put("password", wifiCredentials.getPassword());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                byte[] bytes = jsonObject.toString().getBytes("UTF-8");
                result = bleManager.writeCharacteristic(writeCharacteristic, bytes);

                // Clearing the flag makes the still-posted timeout runnable do nothing when it
                // fires, so the caller gets only one failure.
                if(!result){
                    isTimeOut = false;
                    setWifiResultInterface.failed("数据写入错误");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection the request fails at once; the flag is cleared so the armed
            // timeout stays silent.
            isTimeOut = false;
            setWifiResultInterface.failed("蓝牙连接已断开");
        }

        return result;
    }

    /**
     * Reports "400" through the most recently stored interface if no result, disconnect or write
     * error cleared isTimeOut within the window.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(isTimeOut){
                setWifiResultInterface.failed("400");
            }
        }
    };

    /**
     * Writes the text "true" or "false" to the use-4G characteristic, with no timeout. The
     * device's answer reaches useCallBack through the result notification. The is4G parameter
     * shadows the field and does not change it.
     */
    public boolean set4G(boolean is4G, UseCallBack useCallBack){
        boolean result = false;
        this.useCallBack = useCallBack;

        if(mConnectionState == STATE_CONNECTED && bleManager != null){
            try {
                String value = "false";
                if (is4G) {
                    value = "true";
                }
                byte[] bytes = value.getBytes();
                result = bleManager.writeCharacteristic(use4g, bytes);

                if(!result){
                    useCallBack.failed("数据写入错误");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            useCallBack.failed("蓝牙连接已断开");
        }

        return result;
    }

    /**
     * Each characteristic that findCharacteristics did not find is skipped. The handler calls this
     * right after findCharacteristics on every new connection.
     */
    public void enableNotification(){
        if (resultCharacteristic != null && bleManager != null) {
            bleManager.setCharacteristicNotification(resultCharacteristic, true);
        }
        if (isRegisterCharacteristic != null && bleManager != null) {
            bleManager.setCharacteristicNotification(isRegisterCharacteristic, true);
        }
        if (is4GCharacteristic != null && bleManager != null) {
            bleManager.setCharacteristicNotification(is4GCharacteristic, true);
        }
        if (simAndNetStates != null && bleManager != null){
            bleManager.setCharacteristicNotification(simAndNetStates, true);
        }
    }

    /**
     * Only the service, writeCharacteristic and resultCharacteristic are cleared first. The other
     * four handles are reassigned only when the Wi-Fi service is found; if several services match
     * the UUID, the last one wins.
     */
    private void findCharacteristics() {
        writeCharacteristic = null;
        resultCharacteristic = null;
        mWifiGattService = null;

        List<BluetoothGattService> supportedGattServices = bleManager.getSupportedGattServices();
        for (BluetoothGattService gattService: supportedGattServices) {
            if (BleGattAttributes.UUID_SERVICE_WIFI.equals(gattService.getUuid())) {
                mWifiGattService = gattService;
            }
        }

        if (mWifiGattService != null) {
            writeCharacteristic = mWifiGattService.getCharacteristic(BleGattAttributes.UUID_WIFI_NAME_AND_PASSWORD);
            resultCharacteristic = mWifiGattService.getCharacteristic(BleGattAttributes.UUID_WIFI_CONNECT_RESULT);
            isRegisterCharacteristic = mWifiGattService.getCharacteristic(BleGattAttributes.UUID_IS_REGISTER);
            is4GCharacteristic = mWifiGattService.getCharacteristic(BleGattAttributes.UUID_IS_4G);
            use4g = mWifiGattService.getCharacteristic(BleGattAttributes.UUID_USE_4G);
            simAndNetStates = mWifiGattService.getCharacteristic(BleGattAttributes.UUID_NETWORK_STATE);
        }
        // The toast covers only the write, result and register handles; a missing use4g, 4G or
        // network handle raises no toast.
        if (writeCharacteristic == null || resultCharacteristic == null || writeCharacteristic == null || isRegisterCharacteristic == null) {
            ToastUtil.showToast(AppApplication.appContext, "找不到指定ble服务");
        }
    }

    /**
     * Returns null while the link is connecting or discovering services, not only after a
     * disconnect.
     */
    public BluetoothDevice getCurrentConnectDevice(){
        if(mConnectionState == STATE_CONNECTED){
            return mCurrentConnectDevice;
        } else {
            return null;
        }
    }

    public int getConnectionState(){
        return mConnectionState;
    }

    /**
     * Clears the singleton only when bleManager is present, so getInstance builds a fresh model
     * afterwards; runnables already posted to the handler stay queued.
     */
    public void destroy() {
        if (bleManager != null) {
            bleManager.close();
            bleManager = null;
            instance = null;
        }
    }

    /**
     * Set by set4G and never cleared, so after the first set4G call every later result
     * notification also reaches this callback.
     */
    UseCallBack useCallBack;
    public interface UseCallBack{
        void start();
        void success(String message);
        void failed(String message);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case STATE_CONNECTED:
                    // Handle lookup and notification registration must run before the delayed
                    // success report, so callers never get success without handles.
                    findCharacteristics();
                    enableNotification();
                    // After 4000 ms, success is reported only if the link is still CONNECTED; a
                    // disconnect in between cancels it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mConnectionState != STATE_CONNECTED){
                                return;
                            }
                            if(openBluetoothCallback != null){
                                openBluetoothCallback.success();
                            }
                            ToastUtil.showToast(AppApplication.appContext, "蓝牙连接成功", Toast.LENGTH_SHORT);
                        }
                    }, 4 * 1000);
                    Log.d("BLEManagerModel", "蓝牙连接成功");
                    break;
                case STATE_DISCONNECTED:
                    // A pending Wi-Fi request is failed at once and its timeout disarmed, and the
                    // open-Bluetooth callback is failed too.
                    if (setWifiResultInterface != null) {

                        isTimeOut = false;
                        setWifiResultInterface.failed("蓝牙连接已断开");
                    }
                    if (openBluetoothCallback != null) {
                        openBluetoothCallback.failed("蓝牙连接已断开");
                    }
                    Log.d("BLEManagerModel", "蓝牙连接已断开");
                    ToastUtil.showToast(AppApplication.appContext, "蓝牙连接已断开", Toast.LENGTH_SHORT);
                    break;
                case STATE_DISCOVER_SERVICE:
                    Log.d("BLEManagerModel","连接中...");
                    ToastUtil.showToast(AppApplication.appContext, "连接中...", Toast.LENGTH_SHORT);
                    break;
                case STATE_CHARACTERISTIC_WRITE:
                    Toast.makeText(AppApplication.appContext, "数据写入成功", Toast.LENGTH_SHORT).show();
                    break;
                // Any result string containing "failed" counts as failure; for example "connect
                // failed" goes to failed, and any other text goes to success.
                case STATE_CHARACTERISTIC_CHANGED:
                    String msgStr = (String) msg.obj;
                    Log.d("BLEManagerModel","玩具联网:"+msgStr);
                    // For a 4G device a non-failed result is also treated as version and device id
                    // information.
                    if(openBluetoothCallback != null && is4G && msgStr.indexOf("failed") < 0){
                        openBluetoothCallback.versionAndDeviceId(true, msgStr);
                    }
                    if(setWifiResultInterface != null){
                        isTimeOut = false;
                        if(msgStr.indexOf("failed") != -1){
                            setWifiResultInterface.failed(msgStr);
                        } else {
                            setWifiResultInterface.success(msgStr);
                        }
                    }
                    if(useCallBack != null){
                        if(msgStr.indexOf("failed") != -1){
                            useCallBack.failed(msgStr);
                        } else {
                            useCallBack.success(msgStr);
                        }
                    }
                    break;
                // isRegister defaults to 1. For "register:0" the text after the first colon is
                // "0", so 0 is reported. Text without "register:", or with an unparsable tail,
                // reports 1.
                case STATE_CHARACTERISTIC_IS_REGISTER_CHANGED:
                    //注册状态
                    String str = ((BluetoothGattCharacteristic) msg.obj).getStringValue(0);
                    if (setWifiResultInterface != null) {
                        int isRegister = 1;
                        if(str.contains("register:")){
                            try {
                                isRegister = Integer.parseInt(str.substring(str.indexOf(":") + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        setWifiResultInterface.notifyRegisterState(isRegister);
                    }
                    break;
                case STATE_CHARACTERISTIC_IS_4G_CHANGED:
                    //是否是4g版本
                    String is4GStr = ((BluetoothGattCharacteristic)msg.obj).getStringValue(0);
                    Log.d("BLEManagerModel", "设备是否是:" + is4GStr);
                    // "is4G:1" sets the field true with no callback, and "is4G:0" sets it false
                    // and calls versionAndDeviceId(false, null). Any other number or an unparsable
                    // tail leaves the field unchanged.
                    if(is4GStr.contains("is4G:")){
                        try {
                            int is4G = Integer.parseInt(is4GStr.substring(is4GStr.indexOf(":") + 1));
                            if(is4G == 0){
                                BLEManagerModel.this.is4G = false;
                                if(openBluetoothCallback != null){
                                    openBluetoothCallback.versionAndDeviceId(false, null);
                                }
                            } else if(is4G == 1){//4G版本

                                BLEManagerModel.this.is4G = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case STATE_CHARACTERISTIC_NET_STATE_CHANGED:
                    //设备SIM卡及网络状态
                    String simNet = ((BluetoothGattCharacteristic) msg.obj).getStringValue(0);
                    Log.d("BLEManagerModel", "机器人sim卡及网络状态是:" + simNet);
                    // Expects three semicolon-separated integers, for example "1;0;2", which gives
                    // isRegister 1, simState 0 and wireLessState 2; any other count of parts is
                    // ignored.
                    if (simNet != null) {
                        String[] simNets = simNet.split(";");
                        if (simNets.length == 3) {
                            int isRegister = Integer.valueOf(simNets[0]);
                            int simState = Integer.valueOf(simNets[1]);
                            int wireLessState = Integer.valueOf(simNets[2]);

                            if (openBluetoothCallback != null) {
                                openBluetoothCallback.simAndNetStates(isRegister, simState, wireLessState);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Each callback only updates the state and posts a message, so callbacks and toasts run on the
     * handler's thread instead of the Bluetooth callback thread.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("BLEManagerModel","onConnectionStateChange>>>"+status+">>newState:"+newState);
            // Any non-success status is treated as a disconnect whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A connected link is not yet usable; the state becomes CONNECTED only after
                    // onServicesDiscovered succeeds.
                    mConnectionState = STATE_DISCOVER_SERVICE;
                    Message msg = handler.obtainMessage();
                    msg.what = STATE_DISCOVER_SERVICE;
                    msg.sendToTarget();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = STATE_DISCONNECTED;
                    Message msg = handler.obtainMessage();
                    msg.what = STATE_DISCONNECTED;
                    msg.sendToTarget();
                }
            } else {
                mConnectionState = STATE_DISCONNECTED;
                Message msg = handler.obtainMessage();
                msg.what = STATE_DISCONNECTED;
                msg.sendToTarget();
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("BLEManagerModel", "onServicesDiscovered>>>" + status);
            // A failed discovery posts nothing, so the state stays at DISCOVER_SERVICE and connect
            // never reports success or failure.
            if (status == BluetoothGatt.GATT_SUCCESS){
                mConnectionState = STATE_CONNECTED;
                Message msg = handler.obtainMessage();
                msg.what = STATE_CONNECTED;
                msg.sendToTarget();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // A successful write only produces a toast; the real outcome comes from the
            // notification path.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = handler.obtainMessage();
                msg.what = STATE_CHARACTERISTIC_WRITE;
                msg.obj = characteristic;
                msg.sendToTarget();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = handler.obtainMessage();
                msg.what = STATE_CHARACTERISTIC_READ;
                msg.obj = characteristic;
                msg.sendToTarget();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications are routed by UUID and any other UUID is ignored. The Wi-Fi result is
            // copied to a String now, while the other three pass the characteristic itself, whose
            // value the handler reads later.
            Log.i("ble",characteristic.getUuid()+":::"+characteristic.getStringValue(0));
            if (BleGattAttributes.UUID_WIFI_CONNECT_RESULT.equals(characteristic.getUuid())) {
                Message msg = handler.obtainMessage();
                msg.what = STATE_CHARACTERISTIC_CHANGED;
                msg.obj = characteristic.getStringValue(0);
                msg.sendToTarget();
            } else if (BleGattAttributes.UUID_IS_REGISTER.equals(characteristic.getUuid())) {
                Message msg = handler.obtainMessage();
                msg.what = STATE_CHARACTERISTIC_IS_REGISTER_CHANGED;
                msg.obj = characteristic;
                msg.sendToTarget();
            } else if (BleGattAttributes.UUID_IS_4G.equals(characteristic.getUuid())) {
                Message msg = handler.obtainMessage();
                msg.what = STATE_CHARACTERISTIC_IS_4G_CHANGED;
                msg.obj = characteristic;
                msg.sendToTarget();
            } else if(BleGattAttributes.UUID_NETWORK_STATE.equals(characteristic.getUuid())){
                Message msg = handler.obtainMessage();
                msg.what = STATE_CHARACTERISTIC_NET_STATE_CHANGED;
                msg.obj = characteristic;
                msg.sendToTarget();
            }
        }

        // Descriptor write results are ignored, so notification registration is never confirmed.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {

        }
    };
}
