package com.galvivan.protocol;

/** 
 * 写入失败回调接口
 */
public interface OnConnectionFailedInterface {

	/*
	 * 写入失败回调
	 */
	public void connectFailed(int errorCode);

	/*
	 * 写入成功回调
	 */
	public void writeSuccess();
	
}
