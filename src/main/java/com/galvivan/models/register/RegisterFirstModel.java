/*
 * Asks the server whether a phone number is already registered and reports the answer to a
 * RegisterFirstInterface. checkPhoneIsExist saves the listener and checks the network, then sends
 * a number-verify request through SocketManager with the value 2. The socket success callback
 * parses the reply and posts a what-code to the handler, which calls getUserExist. The listener
 * field is shared by the request and the handler, so the listener from the latest call receives
 * the result.
 */
package com.galvivan.models.register;

import Jjd.messagePush.vo.account.resp.NumVerifyResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.register.RegisterFirstInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 注册第一步 验证手机号业务层
 *
 */
public class RegisterFirstModel {

	private Context context;
	private RegisterFirstInterface registerFirstInterface;
	public static final int USER_NAME_EXIST = 101;
	public static final int USER_NAME_NOT_EXIST = 102;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this model, so socket
	 * replies reach the listener on that thread. Case 400 expects msg.obj to hold the error text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 400:
				registerFirstInterface.error(msg.obj.toString());
				break;
			case USER_NAME_EXIST:
				registerFirstInterface.getUserExist(true);
				break;
			case USER_NAME_NOT_EXIST:
				registerFirstInterface.getUserExist(false);
				break;
			}
		};
	};
	
	public RegisterFirstModel(Context context){
		this.context = context;
	}
	
	/**
	 * 检测手机号是否存在
	 * @param cellPhone
	 * @param registerFirstInterface
	 */
	public void checkPhoneIsExist(String cellPhone, RegisterFirstInterface registerFirstInterface){
		// This is stored before the network check because the handler reads the field later, when
		// the reply arrives.
		this.registerFirstInterface = registerFirstInterface;
		//检查网络状态
		if(NetworkUtil.checkNetworkState(context)){
			checkPhoneNumberIsExist(cellPhone);
		}else{
			// When offline, no request is sent and the error goes to the caller at once, on the
			// calling thread.
			registerFirstInterface.error("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
		}
	}
	
	/**
	 * 网络请求
	 * @param cellPhone
	 */
	private void checkPhoneNumberIsExist(String cellPhone) {
		//检测网路请求数据
		SocketManager.getInstance(context).getAcount_Num_Verify(cellPhone, 2, new OnMinaCallBackInterface() {

			@Override
			public void success(MsgCmdVo msg) {
				//成功返回
				checkPhoneIsExist(msg);
			}
			
			@Override
			public void loading() {
			}

			@Override
			public void failed(int respCode) {
			}
		});	
	}
	
	/**
	 * 判断当前手机号是否已注册
	 * @param msg
	 */
	private void checkPhoneIsExist(MsgCmdVo msg) {
		// Replies of any other type are ignored, and the listener gets no callback.
		if(msg.getMsgType() == -268308448){
			try {
				Message message = new Message();
				NumVerifyResp tResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), NumVerifyResp.class);
				// State 200 means the number is free, so the listener gets getUserExist(false).
				// Any other state, such as 300, gives getUserExist(true).
				if (tResp.state.longValue()==200L) {
					message.obj = "\u9a8c\u8bc1\u7801\u53d1\u9001\u4e2d...";
					message.what = USER_NAME_NOT_EXIST;
					handler.sendEmptyMessage(USER_NAME_NOT_EXIST);
				} else{
					message.obj = "\u8fd9\u4e2a\u624b\u673a\u53f7\u7801\u5df2\u7ecf\u6ce8\u518c\u8fc7\u4e86\u54e6";
					message.what = USER_NAME_EXIST;
					handler.sendEmptyMessage(USER_NAME_EXIST);
				}
				
			} catch (IOException e) {
				// A reply that fails to parse is only logged, and the listener is never called.
				e.printStackTrace();
			}
		}
	}
}
