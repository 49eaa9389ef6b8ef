/*
 * Runs a BLE scan for devices that advertise SERVICE_WIFI and passes each result to a caller's
 * callback. Both the constructor and checkBluetoothState ask the adapter to turn on if it is off.
 * Each startScanLeDevice call cancels the stop still pending on the previous handler and posts a
 * new stop after SCAN_PERIOD. mScanning guards both stop methods.
 */
package com.galvivan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;

import java.util.UUID;

/**
 * 蓝牙扫描器
 *
 */
public class BluetoothScanner {
	private BluetoothAdapter mBluetoothAdapter;
	private static final long SCAN_PERIOD = 20000; // 20秒之后停止搜索
	private boolean mScanning = false;
	private BluetoothAdapter.LeScanCallback scanResultCallback;
	private Handler mStopHandler;
	private Runnable mStopRunnable;

	public BluetoothScanner() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			ToastUtil.show(AppApplication.appContext, "您的手机不支持蓝牙功能");
		} else if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * 判断蓝牙是否可用
	 *
	 * @return state
	 */
	public boolean checkBluetoothState() {
		boolean state = mBluetoothAdapter != null;
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable(); // 打开蓝牙
			// enable() only starts switching the adapter on, so false tells the caller the adapter
			// is not usable yet.
			state = false;
		}
		return state;
	}

	/**
	 * 扫描蓝牙信号，根据UUID[]
	 *
	 * @param handler
	 */
	public void startScanLeDevice(Handler handler, BluetoothAdapter.LeScanCallback callback) {
		scanResultCallback = callback;

		// 设置扫描20秒钟之后就停止扫描
		if (mStopHandler != null) {
			// Without this, an earlier timer could end the new scan before its own 20 seconds.
			mStopHandler.removeCallbacks(mStopRunnable);
		}
		mStopRunnable = new Runnable() {
			@Override
			public void run() {
				stopScanDevice();
			}
		};
		mStopHandler = handler;
		handler.postDelayed(mStopRunnable, SCAN_PERIOD);
		mScanning = true;
		// Scanning with the fixed mLeScanCallback lets stopLeScan match it, even after the
		// caller's callback is replaced.
		mBluetoothAdapter.startLeScan(getScanUUIDs(), mLeScanCallback);

	}

	/**
	 * 获得UUID[]
	 *
	 * @return uuids
	 */
	private UUID[] getScanUUIDs() {
		UUID[] uuids = new UUID[1];

		for (int i = 0; i < uuids.length; i++) {

			uuids[i] = UUID.fromString(BleGattAttributes.SERVICE_WIFI);

		}
		return uuids;
	}

	/**
	 * 停止蓝牙扫描
	 */
	public void stopScanLeDevice() {
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
	}

	public void stopScanDevice() {
		if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * 返回是否正在扫描蓝牙
	 */
	public boolean isScanning() {
		return mScanning;
	}

	/**
	 * 回调函数，通知Activity有新的设备被扫描到
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			// Reports to the callback from the most recent startScanLeDevice call.
			scanResultCallback.onLeScan(device, rssi, scanRecord);
		}
	};

}
