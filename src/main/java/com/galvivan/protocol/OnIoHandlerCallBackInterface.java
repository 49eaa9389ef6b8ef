/*
 * Per-request events from IoHandler: loading, the decoded reply, or failure with its sn.
 */
package com.galvivan.protocol;

import com.galvivan.protocol.bean.MsgCmdVo;

public interface OnIoHandlerCallBackInterface {
	
	public void loading();
	
	public void success(MsgCmdVo MsgCmdVo);
	
	public void failed(int sn,int errorCode);

}
