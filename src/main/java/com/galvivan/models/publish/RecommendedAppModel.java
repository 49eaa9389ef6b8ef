/*
 * Fetches the recommended-app list for the current user over the shared socket connection and
 * reports it to an AppListView. loadRecommendedApps sends the request. The socket callback either
 * hands the raw reply to parseAppList, which decodes it on a new thread into appList, or builds an
 * error message itself. Every path ends by posting to handler. Its what code chooses between
 * showApps with the shared appList and showError with the message text.
 */
package com.galvivan.models.publish;

import Jjd.messagePush.vo.user.req.RecommendedAppReq;
import Jjd.messagePush.vo.user.resp.RecommendedAppResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.AppInfo;
import com.galvivan.models.publish.callback.AppListView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.HttpError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取推荐应用列表的指令
 * 
 *
 */
public class RecommendedAppModel {
	
	private String requestPath = "system/recommend_app_list";//推荐应用列表请求地址
	
	private Context context;
	private AppListView callback;
	
	/**
	 * Last message built for the handler; each failure path obtains a new one and overwrites this
	 * field before sending it.
	 */
	private Message pendingMessage;
	public long requestId;
	public int pendingCount;
	/**
	 * Written by the parsing thread and read by handler once code 200 arrives. It is cleared
	 * before each successful parse, so a later reply replaces the list rather than appending to
	 * it.
	 */
	private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	
	public RecommendedAppModel(Context context, AppListView callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * 加载推荐应用列表的指令
	 */
	public void loadRecommendedApps(int type){
		// Reads the id from AppApplication.currentUser, so a user must be set before this is
		// called.
		RecommendedAppReq req = new RecommendedAppReq.Builder().userId(AppApplication.currentUser.getUserId()).build();
		
		// The same command number is checked again in parseAppList and passed to showError, so all
		// three must stay in step.
		SocketManager.getInstance(this.context).sendRequest(-268111807, req.toByteArray(), new OnMinaCallBackInterface(){
			@Override
			public void loading() {
				if(handler != null) {
					// Code 100 only signals loading; the handler's case for it does nothing.
					handler.sendEmptyMessage(100);
				}
			}
			
			@Override
			public void success(MsgCmdVo msgCmdVo) {
				parseAppList(msgCmdVo);
			}
			
			@Override
			public void failed(int errorCode) {
				if(handler != null){
					pendingMessage = handler.obtainMessage();
					pendingMessage.what = errorCode;
					
					// what carries the raw error code. Only 503, 504 and 501 get a text; any other
					// code leaves obj null, and the handler's default branch passes that null on
					// as the message.
					if(errorCode == 503){
						pendingMessage.obj = context.getResources().getString(R.string.overTime);
					}else if(errorCode == 504){
						pendingMessage.obj = context.getResources().getString(R.string.noNetwork);
					}else if(errorCode == 501){
						pendingMessage.obj = context.getResources().getString(R.string.connectFail);
					}
					
					handler.sendMessage(pendingMessage);
				}
				
			}
		});
		
	}
	
	/**
	 * 解析推荐应用列表
	 * @param msgCmdVo
	 */
	private void parseAppList(final MsgCmdVo msgCmdVo){
		if(msgCmdVo != null){
			// Decoding runs off the caller's thread; results return through handler so the
			// callback methods run on handler's thread.
			new Thread(){
				public void run() {
					try {
						// A reply of any other message type ends here with no callback at all.
						if(msgCmdVo.getMsgType() == -268111807){
							RecommendedAppResp appResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), RecommendedAppResp.class);
							long state = appResp.state;
							// Any state other than 200 is posted as the what code with the
							// server's msg text, so it ends in showError.
							if(state == 200L){
								List<RecommendedAppResp.ObjApp> apps = appResp.objApp;
								appList.clear();
								for(RecommendedAppResp.ObjApp objApp : apps){
									AppInfo appInfo = new AppInfo();
									appInfo.setName(objApp.appName);
									appInfo.setSize(objApp.appSize);
									appInfo.setVersion(objApp.appVersion);
									appInfo.setPackageName(objApp.appPackageName);
									// Logo and download paths in the reply are relative and get a
									// fixed host prefix.
									appInfo.setLogoUrl("http://www.voiceapp.example/" + objApp.appLogo);
									appInfo.setDownloadUrl("http://www.voiceapp.example/" + objApp.downloadUrl);
									appInfo.setBriefDesc(objApp.appBriefDesc);
									
									appList.add(appInfo);
								}
								
								if(handler != null){
									handler.sendEmptyMessage(200);
								}
							}else{
								String msg = appResp.msg;
								if(handler != null){
									pendingMessage = handler.obtainMessage();
									pendingMessage.what = (int)state;
									pendingMessage.obj = msg;
									
									handler.sendMessage(pendingMessage);
								}
							}
						}
					} catch (IOException e) {
						// A decoding failure is reported as 501 with the connect-failure text, the
						// same as a 501 from the socket.
						e.printStackTrace();
						if(handler != null){
							pendingMessage = handler.obtainMessage();
							pendingMessage.what = 501;
							pendingMessage.obj = context.getResources().getString(R.string.connectFail);
							
							handler.sendMessage(pendingMessage);
						}
					}
				};
			}.start();
		}
	}
	
	/**
	 * Created when the model is constructed, so it is bound to the Looper of the constructing
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				break;
			case 200:
				callback.showApps(appList);
				break;
			default:
				String obj = (String) msg.obj;
				// Every code except 100 and 200 lands here and is reported as
				// NETWORK_CONNECT_FAILURE; only the text in obj tells the causes apart.
				callback.showError(-268111807, HttpError.NETWORK_CONNECT_FAILURE, obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
