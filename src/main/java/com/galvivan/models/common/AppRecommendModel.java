/*
 * Requests the recommended apps for the current user over the socket and reports the outcome to a
 * SuccessDataApp listener through mHandler. A socket success hands the reply to parseMsg, which
 * parses it on a new worker thread and posts either a finished list under SUCCESS_CODE or the
 * failure code with a message. A socket failure is posted with its status code and a localized
 * text. handleMessage is the only place the listener is called, so successes and failures both
 * arrive on the handler's thread.
 */
package com.galvivan.models.common;

import Jjd.messagePush.vo.user.resp.RecommendedAppResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.AppRecommend;
import com.galvivan.models.common.interfaces.SuccessDataApp;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.RequestFailureCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppRecommendModel {

	/**
	 * These codes double as Handler what values, and any other what value is handled as a failure.
	 */
	private static final int LOADING_CODE = 100;
	private static final int SUCCESS_CODE = 200;
	/**广告网络连接地址**/
	private String url = "system/recommend_app_list";
	public long last_request_time;
	public int page_count;
	/** 推荐的app**/
	private ArrayList<AppRecommend> mAppList = new ArrayList<AppRecommend>();
	/**
	 * Message slot reused by both the socket failure callback and the worker thread.
	 */
	Message mMsg;
	private SuccessDataApp impl;
	private Context mContext;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the model; that thread must have one, and all listener calls run on it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Loading notifications are posted but lead to no listener call.
				case LOADING_CODE:
					
					break;
				// The worker thread builds a new list and posts it complete in msg.obj with
				// SUCCESS_CODE.
				case SUCCESS_CODE:
					mAppList = (ArrayList<AppRecommend>) msg.obj;
					impl.successDataFromHttp(mAppList);
					break;
				default:
					// msg.obj is the failure text, which stays null for socket codes other than
					// 503, 504 and 501. The listener always receives the fixed app-list message
					// type and NETWORK_CONNECT_FAILURE, whatever the actual code was.
					String respMsg = (String) msg.obj;
					impl.requestFailure(-268111807, RequestFailureCode.NETWORK_CONNECT_FAILURE, respMsg);
					break;
				}
				super.handleMessage(msg);
			};
	};
	
	public AppRecommendModel(Context context,SuccessDataApp impl) {
		this.mContext = context;
		this.impl = impl;
	}
	
	/**
	 * 获取app的数据
	 * @param page 页
	 */
	public void getAppData(int page){
		SocketManager.getInstance(mContext).getRecommendedAppList(AppApplication.consumer.getUserId(),
				new OnMinaCallBackInterface() {

					@Override
					public void loading() {
						if (mHandler!=null) {
							mHandler.sendEmptyMessage(LOADING_CODE);
						}
					}

					@Override
					public void success(MsgCmdVo vo) {
						parseMsg(vo);
					}

					@Override
					public void failed(int statusCode) {
						if (mHandler != null) {
							mMsg = mHandler.obtainMessage();
							// The raw status code becomes what, so it lands in the default branch
							// unless it equals 100 or 200.
							mMsg.what = statusCode;
							if (statusCode == 503) {
								// 请求超时处理
								mMsg.obj = mContext.getResources().getString(R.string.overTime);
							} else if(statusCode == 504){
								// 无网络
								mMsg.obj = mContext.getResources().getString(R.string.noNetwork);
							}else if(statusCode == 501){
								// 请求连接失败
								mMsg.obj = mContext.getResources().getString(R.string.connectFail);
							}

							mHandler.sendMessage(mMsg);
							
						}
					}
		});

	}
	
	
	public void relase() {
	}

	/**
	 * 解析请求的数据
	 * @param msgCmdVo
	 */
	private void parseMsg(final MsgCmdVo msgCmdVo) {
		if(msgCmdVo!=null){
			// Each reply is parsed on a fresh thread, and results reach the listener only through
			// mHandler.
			new Thread(){
				@Override
				public void run() {
					// Stays -1 if parsing throws, so an IOException is posted with what -1 and the
					// exception text and reaches the default branch.
					long respCode = -1;
					try {
						// Replies of any other type are dropped with no callback.
						if (msgCmdVo.getMsgType() == -268111807) {
							RecommendedAppResp appResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), RecommendedAppResp.class);
							String respMsg;
							respCode = appResp.state;
							if (respCode == 200) {
								List<RecommendedAppResp.ObjApp> objApps = appResp.objApp;
								// A new list is built only on a 200 response, so a failed response
								// keeps the previous apps.
								ArrayList<AppRecommend> appList = new ArrayList<AppRecommend>();
								for (RecommendedAppResp.ObjApp objApp : objApps) {
									AppRecommend appRecommend = new AppRecommend();
									appRecommend.setApp_name(objApp.appName);
									appRecommend.setApp_size(objApp.appSize);
									appRecommend.setApp_version(objApp.appVersion);
									appRecommend.setApp_package_name(objApp.appPackageName);
									// Logo and download paths from the reply get a fixed host
									// prefix.
									appRecommend.setApp_logo("http://www.audiohost.example/"+objApp.appLogo);
									appRecommend.setDownload_url("http://www.audiohost.example/"+objApp.downloadUrl);
									appRecommend.setApp_brief_desc(objApp.appBriefDesc);
									appList.add(appRecommend);
								}
								if (mHandler != null) {
									// The list travels in obj and replaces mAppList on the handler
									// thread.
									mHandler.obtainMessage(SUCCESS_CODE, appList).sendToTarget();
								}
							} else {
								// A non-200 state is posted as what with the server's message. A
								// state of 404 reaches the default branch with appResp.msg as its
								// text, while a state of 100 would hit the loading branch and be
								// ignored.
								respMsg = appResp.msg;
								if (mHandler != null) {
									mMsg = mHandler.obtainMessage();
									mMsg.what =(int) respCode;
									mMsg.obj = respMsg;
									mHandler.sendMessage(mMsg);
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (mHandler != null) {
							mHandler.obtainMessage((int) respCode, e.getMessage()).sendToTarget();
						}
					}
				}
			}.start();
		}
	}
	
	
}
