/*
 * Sends a device logout to LogoutDeviceModel, which was built with this presenter as its callback.
 * The result code that comes back through getLogoutDeviceState is passed on to the
 * DeviceSettingInterface given at construction, through its logoutDevice method.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.models.device.LogoutDeviceModel;

public class LogoutDevicePresenter implements LogoutDeviceInterface {

	private Context context;
	private DeviceSettingInterface deviceSettingInterface;
	private LogoutDeviceModel logoutDeviceModel;
	
	public LogoutDevicePresenter(Context context, DeviceSettingInterface deviceSettingInterface){
		this.deviceSettingInterface = deviceSettingInterface;
		this.context = context;
		logoutDeviceModel = new LogoutDeviceModel(context, this);
	}
	
	/**
	 * 注销设备
	 * @param device_id
	 */
	public void loadlogoutDevice(String device_id){
		logoutDeviceModel.loadlogoutDevice(device_id);
	}
	
	
	/**
	 * 注销设备成功
	 */
	@Override
	public void getLogoutDeviceState(Long resultCode ){	
		deviceSettingInterface.logoutDevice(resultCode);
				
	}

}
