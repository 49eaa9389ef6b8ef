package com.galvivan.protocol;

import Jjd.messagePush.vo.account.req.LoginReq;
import Jjd.messagePush.vo.account.req.SignAnonymousReq;
import Jjd.messagePush.vo.account.resp.LoginResp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galvivan.bean.UserInfo2;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.AccountDao;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.protocol.bean.MessageBean;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.protocol.util.Constants;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.PasswordEncoder;
import com.galvivan.util.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton that sends requests through MinaManager, numbers them from AppApplication.sequenceNo
 * and waits for each reply by sn.
 */
public class SocketManager {

	private int versionCode = 0;
	
	private static SocketManager instance = null;
	
	private Context mContext = null;
	
	/**
	 * In milliseconds. If no reply arrives within this time after loading(), the caller gets
	 * failed(503).
	 */
	private int overTime = 10000; //10秒
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private IoHandler ioHandler = IoHandler.getInstance();
	
	private Map<Integer,OvertimeRequestRun>  overtimeMap = new HashMap<Integer,OvertimeRequestRun>();
	
	/**
	 * Set by loginSocket and cleared by the relogin callbacks, so only one relogin runs at a time.
	 */
	public static boolean onLogin = false;
	
	private Map<Integer, OnMinaCallBackInterface> interfacemeMap = new HashMap<Integer ,OnMinaCallBackInterface>();
	
	private SocketManager() {
	}
	
	public static synchronized SocketManager getInstance(Context context) {
		if (instance == null) {
			instance = new SocketManager();
			instance.setContext(context.getApplicationContext());
		}
		return instance;
	}
	
   private void setContext(Context context) {
        if (this.mContext == null) {
            this.mContext = context;
        }
    }
   
   /*
    * 写入数据
    */
    private void write(int key, byte[] content, int sn, OnConnectionFailedInterface callBackInterface){
    	// The relogin path runs only when the socket flag is off and an earlier session exists but
    	// is disconnected. With no session at all, the bean goes straight to MinaManager, which
    	// connects on its own.
    	if (!IoHandler.isSocket&MinaManager.session!= null&&!MinaManager.session.isConnected()) {
    		if (!NetworkUtil2.isNetworkAvailable(mContext)) {
    			if (callBackInterface != null) {
					callBackInterface.connectFailed(504);
				}
				return;
			}
    		/*
    		 * 1st 获取用户数据
    		 */
			UserInfo2 userinfo =  AccountDao.getInstance(mContext).getUserInfo();
    		/*
    		 * 2 如果用户登录数据为空，那么认为用户第一次进入系统，使用匿名登陆
    		 */
			final int sn2 = sn;
			final int type = key;
			final byte[] content2 = content;
			final OnConnectionFailedInterface callBackInterface2 = callBackInterface;
			// An account is usable when it has a nonzero uid, a token, and a status other than 1.
			// Otherwise it falls back to anonymous login.
			if (userinfo!=null&&userinfo.getUid()!=0&&userinfo.getToken()!=null&&userinfo.getStatus()!=1) {
				// While a login is already running, this request returns without sending or
				// calling back.
				if (!onLogin) {
					Logger2.info("重新登录..", new Object[]{});
					setPasswordError(false);
					loginSocket(AppApplication.loginInfo.getLoginType(), AppApplication.loginInfo.getUsername(), AppApplication.loginInfo.getPassword(), AppApplication.loginInfo.getNickname(), AppApplication.loginInfo.getAvatar(), false,null, new OnMinaCallBackInterface() {
						
						@Override
						public void loading() {
						}
						
						@Override
						public void success(MsgCmdVo msgCmdVo) {
							Logger2.info("重新登录成功..", new Object[]{});
							try {
								// The uuid from the reply becomes the session uid for later
								// messages.
								LoginResp loginResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LoginResp.class);
								if (loginResp.uuid != null) {
									IoHandler.uuid = UUID.fromString(loginResp.uuid);
									MinaManager.session.setAttribute("uid", IoHandler.uuid);
									Logger2.info("==============="+IoHandler.uuid, new Object[]{});
									if (loginResp.result != null
											&& loginResp.result.accountMoney != null) {
										AppConfig.accountMoney = loginResp.result.accountMoney;
									}	
								}
								AppConfig.isLogin = true;
								MessageBean bean = new MessageBean(type, content);
								bean.setSn(sn2);
								MinaManager.getInstance(mContext).write(bean, callBackInterface2);
								// On this path the counter advances only after the deferred
								// request is written.
								AppApplication.sequenceNo++;
							} catch (IOException e) {
								e.printStackTrace();
							}
							onLogin = false;
						}
						
						@Override
						public void failed(int errorCode) {
							Logger2.error("重新登录失败.."+errorCode);
							onLogin = false;
							if (callBackInterface2 != null) {
								callBackInterface2.connectFailed(errorCode);
							}
						}
					});
					return;
				} else {
					return;
				}
			}else{
	    		Logger2.info("重新匿名登录..", new Object[]{});
				anonymousLogin(new OnMinaCallBackInterface() {
					
					@Override
					public void loading() {
					}
					
					@Override
					public void success(MsgCmdVo msgCmdVo) {
						Logger2.info("重新匿名登录成功..", new Object[]{});
						MessageBean bean = new MessageBean(type, content2);
						bean.setSn(sn2);
						MinaManager.getInstance(mContext).write(bean, callBackInterface2);
						AppApplication.sequenceNo++;
					}
					
					@Override
					public void failed(int errorCode) {
						Logger2.error("重新匿名登录失败..");
						if (callBackInterface2 != null) {
							callBackInterface2.connectFailed(errorCode);
						}
					}
				});
			}
    	}else{
    		MessageBean bean = new MessageBean(key, content);
			bean.setSn(sn);
			MinaManager.getInstance(mContext).write(bean, callBackInterface);
			AppApplication.sequenceNo++;
    	}
    }
    
    public void setPasswordError(boolean isPasswordError) {
    	this.isPasswordError = isPasswordError;
    }

    
    /**
     * Registers the caller by sn. A reply or a failure clears both maps and cancels the timer.
     */
    private void onMinaCallBack(final int sn, final OnMinaCallBackInterface callBackInterface){
		if (callBackInterface != null) {
			interfacemeMap.put(sn, callBackInterface);
			OvertimeRequestRun overtimeRequestRun = new OvertimeRequestRun(callBackInterface);
			overtimeMap.put(sn, overtimeRequestRun);
			ioHandler.getCallBackResult(sn, new OnIoHandlerCallBackInterface() {
					
					@Override
					public void loading() {
						callBackInterface.loading();
						// The timeout is armed when loading() arrives, not when the callback is
						// registered.
						handler.postDelayed(overtimeMap.get(sn), overTime);
					}
					
					@Override
					public void success(MsgCmdVo msgCmdVo) {
						// Looks up by the sn carried in the reply, not by the sn captured here.
						if (interfacemeMap.get(msgCmdVo.getSn())!= null) {
							interfacemeMap.get(msgCmdVo.getSn()).success(msgCmdVo);
							interfacemeMap.remove(msgCmdVo.getSn());
						}
						if (overtimeMap.get(msgCmdVo.getSn())!= null) {
							handler.removeCallbacks(overtimeMap.get(msgCmdVo.getSn()));
							overtimeMap.remove(msgCmdVo.getSn());
						}
					}

					@Override
					public void failed(int sn,int errorCode) {
						if (interfacemeMap.get(sn)!= null) {
							interfacemeMap.get(sn).failed(errorCode);
							interfacemeMap.remove(sn);
						}
						if (overtimeMap.get(sn)!= null) {
							handler.removeCallbacks(overtimeMap.get(sn));
							overtimeMap.remove(sn);
						}
					}
				});
		}
    }
    
    /**
     * Timeout task that reports 503 and then removes its own entry. It finds that entry by
     * identity because it does not store its sn.
     */
    class OvertimeRequestRun implements Runnable{

    	private OnMinaCallBackInterface callBackInterface;
    	
    	public OvertimeRequestRun(OnMinaCallBackInterface callBackInterface){
    		this.callBackInterface = callBackInterface;
    	}
    	
		public void run() {
			callBackInterface.failed(503);
			int key = -1;
			Iterator<Integer> iterator = overtimeMap.keySet().iterator();
			while(iterator.hasNext()){
				Integer tempKey = iterator.next();
				key = overtimeMap.get(tempKey) == this ? tempKey : key;
			}
			if (key != -1) {
				overtimeMap.remove(key);
			}
		}
    }
    
   /*
    * 判断是否重新登录
    */
    private String name;
    
    private String pwd;
    
    private boolean isPasswordError;
    
    private long lastTime;
    
    /**
     * Returns true for the same name, and the same password when one is given, within 5000 ms of
     * the last recorded attempt. Example: an attempt at t=0 and a repeat at t=3000 gives true; a
     * repeat at t=6000 gives false and resets lastTime. After setPasswordError(true) it skips the
     * check and recording once.
     */
    private boolean isAgainLogin(String name, String pwd){
    	boolean isAgain = false;
    	if (name != null) {
			long currentTime = System.currentTimeMillis();
			long space = currentTime - lastTime;
			if (!isPasswordError) {
				if (pwd != null) {
					if (space < 5000 && name.equals(this.name) && pwd.equals(this.pwd)) {
						return true;
					}
					lastTime = currentTime;
				}else{
					if (space < 5000 && name.equals(this.name)) {
						return true;
					}
					lastTime = currentTime;
				}
				this.name = name;
	    		this.pwd = pwd;
			}
			isPasswordError = false;
		}
    	return isAgain;
    }
   
    /*
     * 组装登录数据
     */
    public MessageBean getLoginMessageBean(int logintype, String username, String password, String nickname,String user_avatar,boolean isFirstLogin,String regchannel) {
    	// Read once and cached. If the lookup fails it stays 0 and is retried on the next call.
    	if (versionCode == 0) {
    		try {
				versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
    	LoginReq.Builder builder = new LoginReq.Builder();
    	// Types 0, 4 and 5 send the encoded password; 1, 2 and 3 send avatar, nickname and
    	// channel. Any other value sets none of these and no loginType.
    	switch (logintype) {
		case 0:
			builder.loginType(1025);
			builder.password(PasswordEncoder.encode(password));
			break;
		case 1:
			builder.loginType(1032);
			builder.avatar(user_avatar);
			builder.regChannel(regchannel);
			builder.nickname(nickname);
			break;
		case 2:
			builder.loginType(1040);
			builder.avatar(user_avatar);
			builder.regChannel(regchannel);
			builder.nickname(nickname);
			break;
		case 3:
			builder.loginType(1056);
			builder.avatar(user_avatar);
			builder.regChannel(regchannel);
			builder.nickname(nickname);
			break;
		case 4:
			builder.loginType(1026);
			builder.password(PasswordEncoder.encode(password));
			break;
		case 5:
			builder.loginType(1028);
			builder.password(PasswordEncoder.encode(password));
			break;
		default:
			break;
		}
    	builder.username(username);
    	builder.appVersion(versionCode);
    	builder.serialNum(DeviceUtils.getDeviceId2(mContext));
    	// Adding 0l widens the time to long.
    	builder.loginTime(TimeUtil.getCurrentTime()+0l);
    	builder.isFirstLogin(isFirstLogin);
		MessageBean bean = new MessageBean();
		bean.setType(-1610506239);
    	try {
			bean.setMessage(builder.build().toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Uses the current uuid if known, else Constants.loginUid. loginSocket overwrites this
    	// with loginUid.
    	if (IoHandler.uuid != null) {
    		bean.setUid(IoHandler.uuid.toString());
		}else{
			bean.setUid(Constants.loginUid.toString());
		}
    	return bean;
    }
    
    /**
	 * 登录
	 * 
	 * @param username
	 *            登陆名（手机号）
	 * @param password
	 *            密码
	 * @param callBackInterface 回掉接口
	 */
	public synchronized void loginSocket(int logintype, String username, String password, String nickname,String user_avatar,boolean isFirstLogin,String regchannel, OnMinaCallBackInterface callBackInterface) {
		// A repeat of a recent attempt returns without any callback.
		if (isAgainLogin(username, password)) {
			Logger2.info("=========return出去", new Object[]{});
			return;
		}
		// A caller arriving during a login gets 501, but its own login still goes ahead.
		if (onLogin) {
			if (callBackInterface!= null) {
				callBackInterface.failed(501);
			}
		}
		onLogin = true;
		final MessageBean mbean = getLoginMessageBean(logintype, username, password, nickname, user_avatar, isFirstLogin,regchannel);
		mbean.setUid(Constants.loginUid.toString());
		// The sn is read before the write, and the counter is bumped afterwards so the next
		// request gets a new number.
		final int sn = AppApplication.sequenceNo;
		if (mbean != null) {
			// 发送数据
			mbean.setSn(sn);
			MinaManager.getInstance(mContext).write(mbean, new OnConnectionFailedInterface() {
				
				@Override
				public void writeSuccess() {
					if (callBackInterface != null) {
						onMinaCallBack(sn, callBackInterface);
					}
					
				}
				
				@Override
				public void connectFailed(int errorCode) {
					if (callBackInterface != null) {
						callBackInterface.failed(errorCode);
					}
				}
			});
			AppApplication.sequenceNo = AppApplication.sequenceNo + 1;
		}
	}
	
	/**
	 * 匿名登录
	 */
	public synchronized void anonymousLogin(OnMinaCallBackInterface callBackInterface) {
		MessageBean bean = new MessageBean();
		bean.setType(-268308458);
		bean.setUid(Constants.loginUid.toString());
		bean.setSn(AppApplication.sequenceNo);
		SignAnonymousReq.Builder builder = new SignAnonymousReq.Builder();
		builder.terminal(new Long(1024));
		builder.serialNum(DeviceUtils.getDeviceId2(mContext));
		bean.setMessage(builder.build().toByteArray());
		final int sn = AppApplication.sequenceNo;
		MinaManager.getInstance(mContext).write(bean, new OnConnectionFailedInterface() {
			
			@Override
			public void writeSuccess() {
				onMinaCallBack(sn, callBackInterface);
			}
			
			@Override
			public void connectFailed(int errorCode) {
				if (callBackInterface != null) {
					callBackInterface.failed(errorCode);
				}
			}
		});
		AppApplication.sequenceNo = AppApplication.sequenceNo + 1;
	}
	
	/**
	 * 发送请求
	 * @param key 请求协议
	 * @param content 数据流
	 * @param callback 请求的回调
	 */
	public synchronized void sendRequest(int key, byte[] content, final OnMinaCallBackInterface callback){
		// The sn is read here; the write paths advance sequenceNo when they actually send.
		final int sn = AppApplication.sequenceNo;
		write(key, content, sn, new OnConnectionFailedInterface() {
			
			@Override
			public void writeSuccess() {
				if (callback != null) {
					onMinaCallBack(sn, callback);
				}
				
			}
			
			@Override
			public void connectFailed(int errorCode) {
				if (callback != null) {
					callback.failed(errorCode);
				}
			}
		});
	}
	
}
