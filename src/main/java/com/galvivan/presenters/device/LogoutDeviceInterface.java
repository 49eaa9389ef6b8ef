/*
 * Callback that receives the result code of a device logout request.
 */
package com.galvivan.presenters.device;

public interface LogoutDeviceInterface {
	/**
	 * 注销设备成功
	 */
	public void getLogoutDeviceState(Long resultCode );
}
