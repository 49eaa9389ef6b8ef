/*
 * Result of one request: loading, the reply, or an error code from 501 to 504.
 */
package com.galvivan.protocol;

import com.galvivan.protocol.bean.MsgCmdVo;

/** 
 * 对user界面回调
 */
public interface OnMinaCallBackInterface {
	
	public void loading();
	
	public void success(MsgCmdVo msgCmdVo);
	
	public void failed(int errorCode);

}
