/*
 * Submits phone, nickname and password as a registration request. On success it stores the new
 * account through ConsumerDao, marks the app logged in and makes it the application user. The
 * constructor reads the registration channel from the manifest meta-data. register keeps its
 * inputs in fields because the socket success callback needs them later to build the UserInfo2.
 * The handler moves the result onto the constructing thread before the database, the global flags
 * and the listener are touched.
 */
package com.galvivan.models.register;

import Jjd.messagePush.vo.account.resp.RegisterResp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Consumer;
import com.galvivan.bean.UserInfo2;
import com.galvivan.db.ConsumerDao;
import com.galvivan.presenters.register.RegisterNetInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.io.IOException;

/**
 * 描述: 注册 提交注册信息
 * 
 * 
 */
public class RegisterSecondModel {
	private Context context;
	private RegisterNetInterface netInterface;
	private String cellPhone;
	private String nickName;
	private String pwd;
	private final int MESSAGE_CODE = 1;
	/**
	 * This default is kept only when the package lookup throws. If the meta-data has no such key,
	 * Bundle.getString replaces it with null.
	 */
	private String reg_channel = "1shuo";
	
	
	public RegisterSecondModel(Context context) {
		this.context = context;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			reg_channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送注册信息
	 * @param cellPhone
	 * @param nickName
	 * @param pwd
	 * @param netInterface
	 */
	public void register(String cellPhone,String nickName,String pwd, RegisterNetInterface netInterface){
		// These fields are read in getAcountRegisterData when the reply arrives, so a second
		// register call made before that reply overwrites them.
		this.netInterface = netInterface;
		this.cellPhone = cellPhone;
		this.nickName = nickName;
		this.pwd = pwd;
		// The listener is told loading has started before the socket request goes out.
		netInterface.loading();
		SocketManager.getInstance(context).getAcount_Register(cellPhone, nickName, pwd,reg_channel, new OnMinaCallBackInterface() {
			
			@Override
			public void success(MsgCmdVo msg) {
				getAcountRegisterData(msg);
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
	 * 注册提交的数据
	 * @param msg
	 */
	private void getAcountRegisterData(MsgCmdVo msg) {
		// Only replies of this type are handled. Any other type is dropped with no callback.
		if (msg.getMsgType() == -268308479) {
			Message tempMsg = new Message();
			try {
				RegisterResp tResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), RegisterResp.class);
				// The record combines the server's userId with the phone, password and nickname
				// this model submitted.
				if(tResp.state.longValue() == 200L){
					//将相应手机号和密码保存进数据库，便于登陆和修改密码
					UserInfo2 consumer  = new UserInfo2();
					consumer.setUserId(tResp.userId);
					consumer.setUserName(cellPhone);
					consumer.setPassword(pwd); 
					consumer.setLoginType(4);//注册登陆
					consumer.setNickname(nickName);
				
					// The handler casts this UserInfo2 to Consumer and back, so UserInfo2 must be
					// a Consumer subtype.
					tempMsg.obj = consumer;
					tempMsg.what = 200;
					handler.sendMessage(tempMsg);
				}else{
					// Any state other than 200 is passed on as its decimal text, so state 300
					// becomes "300" in failed.
					Message tempMsg1 = handler.obtainMessage();
					tempMsg1.what = MESSAGE_CODE;
					tempMsg1.obj = String.valueOf(tResp.state);
					handler.sendMessage(tempMsg1);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//判断状态，反馈消息
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				Consumer consumer = (Consumer)msg.obj;
				// The account is saved, flagged as logged in and set as the application user
				// before success, so the listener sees that state already in place.
				saveLoginMessage(consumer);
				AppConfig.isLogin = true; //标记已经登陆
				AppApplication.setUser((UserInfo2) consumer);
				netInterface.success(); //反馈成功
				break;
			case MESSAGE_CODE:
				netInterface.failed(msg.obj.toString());
			default:
				break;
			}
		}
	};
	
	/**
	 * 默认登陆，保存默认登陆信息
	 * @param consumer
	 */
	public void saveLoginMessage(Consumer consumer){
	    // Inserts the given consumer into the local account table through the shared ConsumerDao.
	    ConsumerDao consumerDao = ConsumerDao.getInstance(context);
	    consumerDao.insert(consumer);
	}
}
