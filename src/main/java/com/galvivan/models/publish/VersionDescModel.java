/*
 * Asks the server for the app's latest version description and hands the result to a
 * VersionDescCallback on the handler's thread. requestVersion creates a fresh VersionInfo and
 * sends the request. A parsed reply with state 200 fills that object and posts code 0. A non-200
 * state, a parse exception or a socket failure posts code 1, which reports null. Replies that are
 * empty, of another type or without msg post nothing. release clears handler, versionInfo and
 * listener, after which replies are dropped.
 */
package com.galvivan.models.publish;

import Jjd.messagePush.vo.common.req.VersionDescReq;
import Jjd.messagePush.vo.common.req.VersionDescResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.entity.VersionInfo;
import com.galvivan.models.publish.callback.VersionDescCallback;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.ServerAddress;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * 获取APP版本描述的指令
 * 
 *
 */
public class VersionDescModel extends BasePresenter {
	
	private Context context;
	private VersionDescCallback listener;
	private VersionInfo versionInfo;
	
	public VersionDescModel(Context context, VersionDescCallback listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * 请求版本的指令
	 */
	public void requestVersion(){
		// A new VersionInfo per request, so the object handed to the listener is never refilled by
		// a later call.
		versionInfo = new VersionInfo();
		
		VersionDescReq req = new VersionDescReq.Builder().terminal(1024).build();
		SocketManager.getInstance(this.context).sendRequest(-267784169, req.toByteArray(), new OnMinaCallBackInterface(){

			@Override
			public void loading() {
				
			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				if(msgCmdVo != null){
					if(msgCmdVo.getMsg() != null && msgCmdVo.getMsg().length > 0){
						if(msgCmdVo.getMsgType() == -267784169){
							try {
								VersionDescResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), VersionDescResp.class);
								if(resp.msg != null){
									// The versionInfo check covers replies that arrive after
									// release has cleared it.
									if(resp.state == 200 && versionInfo != null){
										versionInfo.setVersionCode(resp.versionCode);
										versionInfo.setVersion(resp.version);
										versionInfo.setUpdateDesc(resp.updDesc);
										// The download address is built from the version string
										// the server returned, passed through
										// ServerAddress.httpBase.
										versionInfo.setDownloadUrl(ServerAddress.httpBase("http://www.voiceapp.example/assets/files/voiceapp_v" + resp.version + ".apk"));
										if(handler != null){
											handler.sendEmptyMessage(0);
										}
									}else{
										if(handler != null){
											handler.sendEmptyMessage(1);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if(handler != null){
									handler.sendEmptyMessage(1);
								}
							}
						}
					}
				}
			}

			@Override
			public void failed(int errorCode) {
				if(handler != null){
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * 释放appversion资源
	 */
	public void release(){
		// Clearing handler first makes every reply path skip posting, since each one checks
		// handler for null.
		handler = null;
		versionInfo = null;
		listener = null;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(listener != null){
					listener.onVersionLoaded(versionInfo);
				}
				break;
			case 1:
				if(listener != null){
					listener.onVersionLoaded(null);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
