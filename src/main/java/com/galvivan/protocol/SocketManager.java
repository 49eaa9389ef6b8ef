/*
 * Turns app requests into typed, serialized MessageBeans with sequence numbers, hands them to
 * MinaManager, and routes each reply to the caller's callback. Every public request method builds
 * its request object and calls sendRequest, which takes AppApplication.sequenceNo as the message's
 * sn before write() advances the shared counter. Once MinaManager reports the write,
 * onMinaCallBack registers the caller's callback with IoHandler and arms a 10-second timeout that
 * fails with 503 when loading is signalled. If the socket has dropped, write() first logs in
 * again, with stored credentials or anonymously, and sends the deferred request only after that
 * login succeeds.
 */
package com.galvivan.protocol;

import Jjd.messagePush.vo.account.req.LoginReq;
import Jjd.messagePush.vo.account.req.LogoutReq;
import Jjd.messagePush.vo.account.req.NumVeriFyReq;
import Jjd.messagePush.vo.account.req.RegisterReq;
import Jjd.messagePush.vo.account.req.SignAnonymousReq;
import Jjd.messagePush.vo.account.resp.LoginResp;
import Jjd.messagePush.vo.album.req.AlbumInfoReq;
import Jjd.messagePush.vo.album.req.AlbumListReq;
import Jjd.messagePush.vo.album.req.CancelSubscriptionReq;
import Jjd.messagePush.vo.album.req.MoreSubscriberReq;
import Jjd.messagePush.vo.album.req.SubscribeAlbumReq;
import Jjd.messagePush.vo.common.req.DeleteManyNotifReq;
import Jjd.messagePush.vo.common.req.PullReqFriendReq;
import Jjd.messagePush.vo.common.req.PullSysNotifReq;
import Jjd.messagePush.vo.common.req.RecommendUserReq;
import Jjd.messagePush.vo.common.req.SplashReq;
import Jjd.messagePush.vo.common.req.VersionDescReq;
import Jjd.messagePush.vo.discover.req.BannerReq;
import Jjd.messagePush.vo.discover.req.DissertationListReq;
import Jjd.messagePush.vo.discover.req.PickedNewAnchorListReq;
import Jjd.messagePush.vo.discover.req.PopularTopicsReq;
import Jjd.messagePush.vo.discover.req.RadioStationListReq;
import Jjd.messagePush.vo.discover.req.SectionListSummaryInfoReq;
import Jjd.messagePush.vo.discover.req.SectionRelListReq;
import Jjd.messagePush.vo.mainpage.req.RecAlbumReq;
import Jjd.messagePush.vo.mainpage.req.SubscriptionReq;
import Jjd.messagePush.vo.topic.req.TopicDiscussUserReq;
import Jjd.messagePush.vo.topic.req.TopicVoiceListReq;
import Jjd.messagePush.vo.user.req.AddFavoritesReq;
import Jjd.messagePush.vo.user.req.DeleteFavoritesForIdReq;
import Jjd.messagePush.vo.user.req.EditFavoritesNameForIdReq;
import Jjd.messagePush.vo.user.req.FavVoiceIncReq;
import Jjd.messagePush.vo.user.req.FavoriteVoiceListInitForIdReq;
import Jjd.messagePush.vo.user.req.FavoritesListForIdReq;
import Jjd.messagePush.vo.user.req.FavoritesListIncReq;
import Jjd.messagePush.vo.user.req.FollowUserReq;
import Jjd.messagePush.vo.user.req.FriendReq;
import Jjd.messagePush.vo.user.req.RecommendedAppReq;
import Jjd.messagePush.vo.user.req.SendPrivateMsgReq;
import Jjd.messagePush.vo.user.req.UnFollowUserReq;
import Jjd.messagePush.vo.user.req.UserListFollowingReq;
import Jjd.messagePush.vo.user.req.UserVoiceListReq;
import Jjd.messagePush.vo.user.req.ViewPersonalInfoReq;
import Jjd.messagePush.vo.voice.req.AddFavoriteVoiceForIdReq;
import Jjd.messagePush.vo.voice.req.CancelLikeReq;
import Jjd.messagePush.vo.voice.req.DeleteFavoriteVoiceForIdReq;
import Jjd.messagePush.vo.voice.req.LikeVoiceReq;
import Jjd.messagePush.vo.voice.req.TagVoiceListReq;
import Jjd.messagePush.vo.voice.req.VoiceInfoReq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galvivan.bean.UserInfo2;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SocketManager {

	/**
	 * 0 means not read yet; getLoginMessageBean fills it from the package info and tries again
	 * while it stays 0.
	 */
	private int versionCode = 0;
	
	private static SocketManager instance = null;
	
	/**
	 * Holds the application context, set once by getInstance.
	 */
	private Context mContext = null;
	
	/**
	 * Reply timeout in milliseconds, counted from the loading() signal, not from the write.
	 */
	private int overTime = 10000; //10秒
	
	/**
	 * Timeouts are posted here, so OvertimeRequestRun runs on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private IoHandler ioHandler = IoHandler.getInstance();
	
	/**
	 * Pending timeout per sn; each entry is removed on reply, failure or timeout.
	 */
	private Map<Integer,OvertimeRequestRun>  overtimeMap = new HashMap<Integer,OvertimeRequestRun>();
	
	/**
	 * Marks a relogin in flight: write() won't start another while it is true, and the relogin
	 * callbacks clear it.
	 */
	public static boolean onLogin = false;
	
	/**
	 * Caller callback per sn, added only after MinaManager confirms the write.
	 */
	private Map<Integer, OnMinaCallBackInterface> interfacemeMap = new HashMap<Integer ,OnMinaCallBackInterface>();
	
	private SocketManager() {
	}
	
	/**
	 * Keeps the application context rather than the caller's, so the singleton doesn't hold onto
	 * an Activity.
	 */
	public static synchronized SocketManager getInstance(Context context) {
		if (instance == null) {
			instance = new SocketManager();
			instance.setContext(context.getApplicationContext());
		}
		return instance;
	}
	
   /**
    * Only the first context is kept.
    */
   private void setContext(Context context) {
        if (this.mContext == null) {
            this.mContext = context;
        }
    }
   
   /*
    * 写入数据
    */
    private void write(int key, byte[] content, int sn, OnConnectionFailedInterface callBackInterface){
    	// Java's & binds tighter than &&, so this reads (!isSocket & session != null) &&
    	// !session.isConnected(): the relogin path runs only when an earlier session exists, is
    	// disconnected and isSocket is false. With no session yet, the request goes straight to
    	// MinaManager, which connects by itself.
    	if (!IoHandler.isSocket&MinaManager.session!= null&&!MinaManager.session.isConnected()) {
    		// With no network the request fails with 504 before any login is tried.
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
			// These final copies let the login callbacks rebuild the same request later with its
			// original sn.
			final int type = key;
			final byte[] content2 = content;
			final OnConnectionFailedInterface callBackInterface2 = callBackInterface;
			// sn2 stays with the deferred request, so the relogin takes the next number.
			AppApplication.sequenceNo++;
			// A stored account with a uid, a token and a status other than 1 logs in again with
			// the saved credentials; anything else falls back to anonymous login.
			if (userinfo!=null&&userinfo.getUid()!=0&&userinfo.getToken()!=null&&userinfo.getStatus()!=1) {
				// While a login is already running, this request fails with 501 without
				// sending.
				if (!onLogin) {
					Logger2.info("重新登录..", new Object[]{});
					// With the flag false, isAgainLogin applies its 5-second duplicate check to
					// this relogin.
					setPasswordError(false);
					// Logs in again with the saved login type and credentials, isFirstLogin false
					// and no registration channel.
					loginSocket(AppApplication.loginInfo.getLoginType(), AppApplication.loginInfo.getUsername(), AppApplication.loginInfo.getPassword(), AppApplication.loginInfo.getNickname(), AppApplication.loginInfo.getAvatar(), false,null, new OnMinaCallBackInterface() {
						
						@Override
						public void loading() {
						}
						
						@Override
						public void success(MsgCmdVo msgCmdVo) {
							Logger2.info("重新登录成功..", new Object[]{});
							try {
								// The login reply carries the new uuid, which is stored in
								// IoHandler and as the session's uid attribute before the deferred
								// request goes out.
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
								// content and content2 refer to the same array, so either one
								// rebuilds the original payload.
								MessageBean bean = new MessageBean(type, content);
								bean.setSn(sn2);
								// Sent with sn2, so the caller's callback in MinaManager stays
								// keyed to this request.
								MinaManager.getInstance(mContext).write(bean, callBackInterface2);
								// On this path the counter advanced before the relogin and
								// advances again after the deferred request is written.
								AppApplication.sequenceNo++;
							} catch (IOException e) {
								// If parsing fails, the deferred request is not sent and its
								// callback gets nothing; onLogin is still cleared below.
								e.printStackTrace();
							}
							onLogin = false;
						}
						
						@Override
						public void failed(int errorCode) {
							Logger2.error("重新登录失败.."+errorCode);
							onLogin = false;
							if (callBackInterface2 != null) {
								// The deferred request fails with the login's own error code.
								callBackInterface2.connectFailed(errorCode);
							}
						}
					});
					return;
				} else {
					// Here 501 means another login is already running; the request is dropped, not
					// queued behind it.
					if (callBackInterface2 != null) {
						callBackInterface2.connectFailed(501);
					}
					return;
				}
			}else{
	    		Logger2.info("重新匿名登录..", new Object[]{});
				// This path neither checks nor sets onLogin.
				anonymousLogin(new OnMinaCallBackInterface() {
					
					@Override
					public void loading() {
					}
					
					@Override
					public void success(MsgCmdVo msgCmdVo) {
						Logger2.info("重新匿名登录成功..", new Object[]{});
						MessageBean bean = new MessageBean(type, content2);
						bean.setSn(sn2);
						// Sent with the original sn once the anonymous login has succeeded.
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
			// Reached when connected or never connected; MinaManager queues the bean and connects
			// if needed.
			MinaManager.getInstance(mContext).write(bean, callBackInterface);
			// Advanced after the write so the next request gets a new sn.
			AppApplication.sequenceNo++;
    	}
    }
    
    /**
     * true makes the next isAgainLogin call with a non-null name skip its duplicate check and
     * record nothing; that call clears the flag.
     */
    public void setPasswordError(boolean isPasswordError) {
    	this.isPasswordError = isPasswordError;
    }

    
    /**
     * Binds a caller callback to the reply for sn; with a null callback nothing is registered and
     * no reply is awaited.
     */
    private void onMinaCallBack(final int sn, final OnMinaCallBackInterface callBackInterface){
		if (callBackInterface != null) {
			interfacemeMap.put(sn, callBackInterface);
			OvertimeRequestRun overtimeRequestRun = new OvertimeRequestRun(callBackInterface);
			overtimeMap.put(sn, overtimeRequestRun);
			// IoHandler reports loading, the reply or a failure for this sn through the callbacks
			// below.
			ioHandler.getCallBackResult(sn, new OnIoHandlerCallBackInterface() {
					
					@Override
					public void loading() {
						callBackInterface.loading();
						// The 10-second timer starts only once IoHandler reports loading; without
						// that signal no timeout is armed.
						handler.postDelayed(overtimeMap.get(sn), overTime);
					}
					
					@Override
					public void success(MsgCmdVo msgCmdVo) {
						// Looked up by the reply's sn, which matches the sn the request was sent
						// with.
						if (interfacemeMap.get(msgCmdVo.getSn())!= null) {
							interfacemeMap.get(msgCmdVo.getSn()).success(msgCmdVo);
							interfacemeMap.remove(msgCmdVo.getSn());
						}
						if (overtimeMap.get(msgCmdVo.getSn())!= null) {
							// Cancelling the timer stops a 503 from following the success that
							// already reached the caller.
							handler.removeCallbacks(overtimeMap.get(msgCmdVo.getSn()));
							overtimeMap.remove(msgCmdVo.getSn());
						}
					}

					@Override
					public void failed(int sn,int errorCode) {
						// The sn parameter shadows the outer one, so these lookups use the failing
						// request's sn.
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
     * Fails one request with 503 when no reply came within overTime.
     */
    class OvertimeRequestRun implements Runnable{

    	private OnMinaCallBackInterface callBackInterface;
    	
    	public OvertimeRequestRun(OnMinaCallBackInterface callBackInterface){
    		this.callBackInterface = callBackInterface;
    	}
    	
		public void run() {
			// The caller hears 503 before the maps are cleaned.
			callBackInterface.failed(503);
			int key = -1;
			// The runnable keeps no sn, so it scans for the key that maps to itself. Example: the
			// timer for sn 7 fires after 10 s; key becomes 7, both entries go, and a late reply
			// for sn 7 finds no callback.
			Iterator<Integer> iterator = overtimeMap.keySet().iterator();
			while(iterator.hasNext()){
				Integer tempKey = iterator.next();
				key = overtimeMap.get(tempKey) == this ? tempKey : key;
			}
			// -1 means this runnable was no longer in the map.
			if (key != -1) {
				overtimeMap.remove(key);
				interfacemeMap.remove(key);
			}
		}
    }
    
   /*
    * 判断是否重新登录
    */
    private String name;
    
    /**
     * name, pwd and lastTime record the last login accepted by isAgainLogin.
     */
    private String pwd;
    
    private boolean isPasswordError;
    
    /**
     * Starts at 0, so the first login is never inside the 5-second window.
     */
    private long lastTime;
    
    /**
     * Returns true to drop a login that repeats the last one within 5000 ms: same name, and same
     * password unless pwd is null. Example: name a at t=0 is recorded; again at t=3000 it returns
     * true without moving lastTime; at t=6000 it passes and restarts the window. A null name, or a
     * set isPasswordError flag, returns false and records nothing.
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
					// Only a login that passes the check moves the window start.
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
			// The flag is one-shot: it affects only this call.
			isPasswordError = false;
		}
    	return isAgain;
    }
   
    /*
     * 组装登录数据
     */
    public MessageBean getLoginMessageBean(int logintype, String username, String password, String nickname,String user_avatar,boolean isFirstLogin,String regchannel) {
    	// A NameNotFoundException leaves versionCode at 0, so the lookup repeats on the next call.
    	if (versionCode == 0) {
    		try {
				versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
    	LoginReq.Builder builder = new LoginReq.Builder();
    	// Cases 0, 4 and 5 send the encoded password; cases 1, 2 and 3 send avatar, nickname and
    	// registration channel instead.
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
		// Any other logintype sets no login type or credentials; only the common fields below are
		// filled.
		default:
			break;
		}
    	builder.username(username);
    	builder.appVersion(versionCode);
    	builder.serialNum(DeviceUtils.getDeviceId2(mContext));
    	// Adding 0l widens the time to long for the builder.
    	builder.loginTime(TimeUtil.getCurrentTime()+0l);
    	builder.isFirstLogin(isFirstLogin);
		MessageBean bean = new MessageBean();
		// One message type is used for every login variant; the loginType field tells them apart.
		bean.setType(-1610506239);
    	try {
			// If building or serializing throws, the bean is returned without a payload.
			bean.setMessage(builder.build().toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Uses the uuid from the last login reply when there is one.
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
		// A dropped duplicate returns without calling callBackInterface.
		if (isAgainLogin(username, password)) {
			Logger2.info("=========return出去", new Object[]{});
			return;
		}
		if (onLogin) {
			if (callBackInterface!= null) {
				callBackInterface.failed(501);
			}
		}
		onLogin = true;
		final MessageBean mbean = getLoginMessageBean(logintype, username, password, nickname, user_avatar, isFirstLogin,regchannel);
		// Overrides the uid chosen in getLoginMessageBean, so logins sent from here always carry
		// Constants.loginUid.
		mbean.setUid(Constants.loginUid.toString());
		// The current counter becomes the login's sn; it advances only after the write is queued.
		final int sn = AppApplication.sequenceNo;
		if (mbean != null) {
			// 发送数据
			mbean.setSn(sn);
			MinaManager.getInstance(mContext).write(mbean, new OnConnectionFailedInterface() {
				
				@Override
				public void writeSuccess() {
					if (callBackInterface != null) {
						// Reply tracking starts only after MinaManager confirms the write.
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
		// Sends the anonymous sign-in with the current counter as sn, and waits for the reply
		// through onMinaCallBack.
		MessageBean bean = new MessageBean();
		bean.setType(-268308458);
		bean.setUid(Constants.loginUid.toString());
		bean.setSn(AppApplication.sequenceNo);
		SignAnonymousReq.Builder builder = new SignAnonymousReq.Builder();
		// Terminal 1024 matches the value sent by getCommon_Version_Desc.
		builder.terminal(new Long(1024));
		builder.serialNum(DeviceUtils.getDeviceId2(mContext));
		bean.setMessage(builder.build().toByteArray());
		final int sn = AppApplication.sequenceNo;
		MinaManager.getInstance(mContext).write(bean, new OnConnectionFailedInterface() {
			
			@Override
			public void writeSuccess() {
				// onMinaCallBack ignores a null callBackInterface, so a null caller gets no reply
				// handling.
				onMinaCallBack(sn, callBackInterface);
			}
			
			@Override
			public void connectFailed(int errorCode) {
				if (callBackInterface != null) {
					callBackInterface.failed(errorCode);
				}
			}
		});
		// Advanced so the next request does not reuse the login's sn.
		AppApplication.sequenceNo = AppApplication.sequenceNo + 1;
	}
	
	/**
	 * 发送请求
	 * @param key 请求协议
	 * @param content 数据流
	 * @param callback 请求的回调
	 */
	public synchronized void sendRequest(int key, byte[] content, final OnMinaCallBackInterface callback){
		// Captured before write() advances the shared counter, so this sn names the request from
		// write to reply.
		final int sn = AppApplication.sequenceNo;
		write(key, content, sn, new OnConnectionFailedInterface() {
			
			@Override
			public void writeSuccess() {
				if (callback != null) {
					// With a null callback nothing waits for a reply.
					onMinaCallBack(sn, callback);
				}
				
			}
			
			@Override
			public void connectFailed(int errorCode) {
				if (callback != null) {
					// Codes seen here: 504 no network, 501 connection failed or a login already
					// running, 502 write failed or replaced by a newer request of the same type,
					// or the relogin's own failure code.
					callback.failed(errorCode);
				}
			}
		});
	}
	
	/**
	 * 验证账号是否存在 (type 1 email, 2 phone)
	 */
	public void getAcount_Num_Verify(String num, int type, OnMinaCallBackInterface callback) {
		// Like every method below, this builds the request, serializes it with toByteArray and
		// sends it under its own message type.
		NumVeriFyReq req = new NumVeriFyReq.Builder().num(num).type(type).build();
		sendRequest(-268308448, req.toByteArray(), callback);
	}
	
	/**
	 * 注册 (password is sent encoded, as in getLoginMessageBean)
	 */
	public void getAcount_Register(String userName, String nickname, String password, String regChannel, OnMinaCallBackInterface callback) {
		RegisterReq req = new RegisterReq.Builder().userName(userName).nickname(nickname)
				.userPwd(PasswordEncoder.encode(password)).accountType(2).regChannel(regChannel).build();
		// accountType is fixed at 2 for every registration.
		sendRequest(-268308479, req.toByteArray(), callback);
	}
	
	/**
	 * 登出
	 */
	public void logoutSocket(OnMinaCallBackInterface callback) {
		LogoutReq req = new LogoutReq.Builder().build();
		// LogoutReq has no fields; the message type alone marks the request.
		sendRequest(-268308478, req.toByteArray(), callback);
	}
	
	/**
	 * 发现页banner
	 */
	public void getFindPageData(long userId, OnMinaCallBackInterface callback) {
		// loginType is fixed at 2L whatever login the user used.
		BannerReq req = new BannerReq.Builder().userId(userId).loginType(2L).build();
		sendRequest(-268242939, req.toByteArray(), callback);
	}
	
	/**
	 * 热门话题
	 */
	public void getDiscover_Populartopics(long userId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		PopularTopicsReq req = new PopularTopicsReq.Builder().userId(userId).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		// While a connection is pending, a second request of this type replaces the first in
		// MinaManager's queue and the first callback gets 502; the same holds for every type apart
		// from the two MinaManager exempts.
		sendRequest(-268242941, req.toByteArray(), callback);
	}
	
	/**
	 * 电台列表
	 */
	public void getRadio_Station_List(long userId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		RadioStationListReq req = new RadioStationListReq.Builder().userId(userId).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		sendRequest(-268242942, req.toByteArray(), callback);
	}
	
	/**
	 * 推荐好友 (DISCOVER_ACTIVEUSER has no request message of its own; RadioStationListReq carries
	 * the same user id and paging fields)
	 */
	public void getRecommendedFriendList(long userId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		RadioStationListReq req = new RadioStationListReq.Builder().userId(userId).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		sendRequest(-268242940, req.toByteArray(), callback);
	}
	
	/**
	 * 专题列表
	 */
	public void getDissertation_List(long userId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		DissertationListReq req = new DissertationListReq.Builder().userId(userId).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		sendRequest(-268242938, req.toByteArray(), callback);
	}
	
	/**
	 * 精选新主播
	 */
	public void getPicked_New_Anchor_ist(long userId, long lastReqTime, OnMinaCallBackInterface callback) {
		PickedNewAnchorListReq req = new PickedNewAnchorListReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
		// Unlike the list requests above, no page or pageSize is sent.
		sendRequest(-268242936, req.toByteArray(), callback);
	}
	
	/**
	 * 分类下的声音列表
	 */
	public void getSection_Rel_List(long userId, long sectionParentType, long sectionType, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		SectionRelListReq req = new SectionRelListReq.Builder().userId(userId).sectionParentType(sectionParentType).sectionType(sectionType)
				.lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		sendRequest(-268242928, req.toByteArray(), callback);
	}
	
	/**
	 * 分类概要
	 */
	public void getSection_Summary_List(long userId, OnMinaCallBackInterface callback) {
		SectionListSummaryInfoReq req = new SectionListSummaryInfoReq.Builder().userId(userId).build();
		sendRequest(-268242927, req.toByteArray(), callback);
	}
	
	/**
	 * 好友动态 (MAINPAGE_FRIEND has no request message of its own; SubscriptionReq carries the same
	 * user id and paging fields)
	 */
	public void getFriendVoice(long userId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		SubscriptionReq req = new SubscriptionReq.Builder().userId(userId).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		sendRequest(-268177407, req.toByteArray(), callback);
	}
	
	/**
	 * 推荐专辑
	 */
	public void getRecAlbum(long userId, OnMinaCallBackInterface callback) {
		RecAlbumReq req = new RecAlbumReq.Builder().userId(userId).build();
		sendRequest(-268177404, req.toByteArray(), callback);
	}
	
	/**
	 * 订阅增量
	 */
	public void getTrendsSubscribe(long userId, long lastReqTime, int page, OnMinaCallBackInterface callback) {
		SubscriptionReq req = new SubscriptionReq.Builder().userId(userId).lastReqTime(lastReqTime).page(page).build();
		// pageSize is left unset, so the request carries only user, time and page.
		sendRequest(-268177392, req.toByteArray(), callback);
	}
	
	/**
	 * 查看个人信息
	 */
	public void getUserInfo(long loginUserId, long userId, OnMinaCallBackInterface callback) {
		ViewPersonalInfoReq req = new ViewPersonalInfoReq.Builder().loginUserId(loginUserId).userId(userId).build();
		sendRequest(-268111870, req.toByteArray(), callback);
	}
	
	/**
	 * 用户声音列表
	 */
	public void getUserVoiceList(long loginUserId, long userId, long lastReqTime, int page, int pageSize, long requestType, OnMinaCallBackInterface callback) {
		UserVoiceListReq req = new UserVoiceListReq.Builder().loginUserId(loginUserId).userId(userId).lastReqTime(lastReqTime)
				.page(page).pageSize(pageSize).requestType(requestType).build();
		sendRequest(-268111868, req.toByteArray(), callback);
	}
	
	/**
	 * 关注列表
	 */
	public void getFollowList(long loginUserId, long userId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		UserListFollowingReq req = new UserListFollowingReq.Builder().loginUserId(loginUserId).userId(userId).lastReqTime(lastReqTime)
				.page(page).pageSize(pageSize).build();
		sendRequest(-268111865, req.toByteArray(), callback);
	}
	
	/**
	 * 关注
	 */
	public void follow(long userId, long followUserId, OnMinaCallBackInterface callback) {
		FollowUserReq req = new FollowUserReq.Builder().userId(userId).followUserId(followUserId).build();
		sendRequest(-268111863, req.toByteArray(), callback);
	}
	
	/**
	 * 取消关注
	 */
	public void unFollow(long userId, long followUserId, OnMinaCallBackInterface callback) {
		UnFollowUserReq req = new UnFollowUserReq.Builder().userId(userId).followUserId(followUserId).build();
		sendRequest(-268111856, req.toByteArray(), callback);
	}
	
	/**
	 * 关注(0)或取消关注，不要回调
	 */
	public void getUser_Follow(long userId, long followUserId, int tag) {
		if (tag == 0) {
			// Any tag other than 0 unfollows; with null callbacks, neither success nor failure is
			// reported.
			follow(userId, followUserId, null);
		} else {
			unFollow(userId, followUserId, null);
		}
	}
	
	/**
	 * 发送私信
	 */
	public void getUser_Send_Private_Msg(long fromUserId, long toUserId, long msgType, String msgContent, long msgLength, OnMinaCallBackInterface callback) {
		SendPrivateMsgReq req = new SendPrivateMsgReq.Builder().fromUserId(fromUserId).toUserId(toUserId).msgType(msgType)
				.msgContent(msgContent).msgLength(msgLength).build();
		sendRequest(-268111835, req.toByteArray(), callback);
	}
	
	/**
	 * 好友操作 (type 0 add, 3 delete, ...)
	 */
	public void friendOperate(long userId, long otherUserId, long type, String msg, OnMinaCallBackInterface callback) {
		FriendReq req = new FriendReq.Builder().userId(userId).otherUserId(otherUserId).type(type).msg(msg).build();
		sendRequest(-268111808, req.toByteArray(), callback);
	}
	
	/**
	 * 推荐应用
	 */
	public void getRecommendedAppList(long userId, OnMinaCallBackInterface callback) {
		RecommendedAppReq req = new RecommendedAppReq.Builder().userId(userId).build();
		sendRequest(-268111807, req.toByteArray(), callback);
	}
	
	/**
	 * 新建收藏夹
	 */
	public void addCollect(long userId, String favoriteName, OnMinaCallBackInterface callback) {
		AddFavoritesReq req = new AddFavoritesReq.Builder().userId(userId).favoriteName(favoriteName).build();
		sendRequest(-268111789, req.toByteArray(), callback);
	}
	
	/**
	 * 删除收藏夹
	 */
	public void delCollect(long userId, long favoriteId, OnMinaCallBackInterface callback) {
		DeleteFavoritesForIdReq req = new DeleteFavoritesForIdReq.Builder().userId(userId).favoriteId(favoriteId).build();
		sendRequest(-268111788, req.toByteArray(), callback);
	}
	
	/**
	 * 修改收藏夹名
	 */
	public void editCollectName(long userId, long favoriteId, String newFavoriteName, OnMinaCallBackInterface callback) {
		EditFavoritesNameForIdReq req = new EditFavoritesNameForIdReq.Builder().userId(userId).favoriteId(favoriteId)
				.newFavoriteName(newFavoriteName).build();
		sendRequest(-268111787, req.toByteArray(), callback);
	}
	
	/**
	 * 收藏夹增量
	 */
	public void getCollectListInc(long userId, long lastReqTime, OnMinaCallBackInterface callback) {
		FavoritesListIncReq req = new FavoritesListIncReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
		sendRequest(-268111786, req.toByteArray(), callback);
	}
	
	/**
	 * 收藏夹列表(按id)
	 */
	public void getCollectList(long userId, List<Long> favoriteIdArray, OnMinaCallBackInterface callback) {
		FavoritesListForIdReq req = new FavoritesListForIdReq.Builder().userId(userId).favoriteIdArray(favoriteIdArray).build();
		sendRequest(-268111785, req.toByteArray(), callback);
	}
	
	/**
	 * 收藏夹下的声音增量 (USER_FAVORITES_VOICE_LIST_INC has no request message of its own;
	 * FavVoiceIncReq carries the user id and time but has no field for the favorite id)
	 */
	public void getCollectVoiceListInc(long userId, long lastReqTime, long favoriteId, OnMinaCallBackInterface callback) {
		FavVoiceIncReq req = new FavVoiceIncReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
		sendRequest(-268111784, req.toByteArray(), callback);
	}
	
	/**
	 * 收藏夹下的声音(按id)
	 */
	public void getCollectVoiceList(long userId, List<Long> voiceIdArray, long favoriteId, OnMinaCallBackInterface callback) {
		FavoriteVoiceListInitForIdReq req = new FavoriteVoiceListInitForIdReq.Builder().userId(userId).favoriteId(favoriteId)
				.voiceIdArray(voiceIdArray).build();
		sendRequest(-268111783, req.toByteArray(), callback);
	}
	
	/**
	 * 声音详情
	 */
	public void getVoice_Info(long userId, long voiceId, long voiceType, OnMinaCallBackInterface callback) {
		VoiceInfoReq req = new VoiceInfoReq.Builder().userId(userId).voiceId(voiceId).voiceType(voiceType).build();
		sendRequest(-268046333, req.toByteArray(), callback);
	}
	
	/**
	 * 点赞(state 0)或取消点赞
	 */
	public void laudVoiceAction(long userId, long voiceId, int state, long voiceType, OnMinaCallBackInterface callback) {
		// Any state other than 0 cancels the like; both branches send the same three fields.
		if (state == 0) {
			LikeVoiceReq req = new LikeVoiceReq.Builder().userId(userId).voiceId(voiceId).voiceType(voiceType).build();
			sendRequest(-268046329, req.toByteArray(), callback);
		} else {
			CancelLikeReq req = new CancelLikeReq.Builder().userId(userId).voiceId(voiceId).voiceType(voiceType).build();
			sendRequest(-268046328, req.toByteArray(), callback);
		}
	}
	
	/**
	 * 声音加入收藏夹
	 */
	public void addVoiceToCollect(long userId, long favoriteId, List<Long> voiceId, OnMinaCallBackInterface callback) {
		AddFavoriteVoiceForIdReq req = new AddFavoriteVoiceForIdReq.Builder().userId(userId).favoriteId(favoriteId).voiceId(voiceId).build();
		sendRequest(-268046312, req.toByteArray(), callback);
	}
	
	/**
	 * 删除收藏夹下的声音
	 */
	public void delCollectVoice(long userId, List<Long> voiceId, long favoriteId, OnMinaCallBackInterface callback) {
		DeleteFavoriteVoiceForIdReq req = new DeleteFavoriteVoiceForIdReq.Builder().userId(userId).favoriteId(favoriteId).voiceId(voiceId).build();
		// Same fields as addVoiceToCollect, sent under the delete message type.
		sendRequest(-268046311, req.toByteArray(), callback);
	}
	
	/**
	 * 标签下的声音
	 */
	public void getVoice_Tag_List(String tag, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		TagVoiceListReq req = new TagVoiceListReq.Builder().tag(tag).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
		sendRequest(-268046304, req.toByteArray(), callback);
	}
	
	/**
	 * 话题下的声音
	 */
	public void getToic_Voice_List(long userId, long topicId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		TopicVoiceListReq req = new TopicVoiceListReq.Builder().userId(userId).topicId(topicId).lastReqTime(lastReqTime)
				.page(page).pageSize(pageSize).build();
		sendRequest(-267915263, req.toByteArray(), callback);
	}
	
	/**
	 * 话题参与用户
	 */
	public void getTopic_Comment_User(long userId, long topicId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		TopicDiscussUserReq req = new TopicDiscussUserReq.Builder().userId(userId).topicId(topicId).lastReqTime(lastReqTime)
				.page(page).pageSize(pageSize).build();
		sendRequest(-267915260, req.toByteArray(), callback);
	}
	
	/**
	 * 订阅专辑
	 */
	public void getAlbume_Subscribe(long userId, long albumId, OnMinaCallBackInterface callback) {
		SubscribeAlbumReq req = new SubscribeAlbumReq.Builder().userId(userId).albumId(albumId).build();
		sendRequest(-267849719, req.toByteArray(), callback);
	}
	
	/**
	 * 取消订阅专辑
	 */
	public void getAlbume_Cancel_Subscription(long userId, long albumId, OnMinaCallBackInterface callback) {
		CancelSubscriptionReq req = new CancelSubscriptionReq.Builder().userId(userId).albumId(albumId).build();
		sendRequest(-267849712, req.toByteArray(), callback);
	}
	
	/**
	 * 专辑详情
	 */
	public void getAlbume_Info(long userId, long albumId, OnMinaCallBackInterface callback) {
		AlbumInfoReq req = new AlbumInfoReq.Builder().userId(userId).albumId(albumId).build();
		sendRequest(-267849709, req.toByteArray(), callback);
	}
	
	/**
	 * 用户的专辑列表
	 */
	public void getUserAlbumList(long userId, long otherUserId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		AlbumListReq req = new AlbumListReq.Builder().userId(userId).otherUserId(otherUserId).lastReqTime(lastReqTime)
				.page(page).pageSize(pageSize).build();
		sendRequest(-267849722, req.toByteArray(), callback);
	}
	
	/**
	 * 专辑的订阅者 (MORE_SUBSCRIBER)
	 */
	public void getAcount_Sing_Anonymous(long userId, long albumId, long lastReqTime, int page, int pageSize, OnMinaCallBackInterface callback) {
		MoreSubscriberReq req = new MoreSubscriberReq.Builder().userId(userId).albumId(albumId).lastReqTime(lastReqTime)
				.page(page).pageSize(pageSize).build();
		sendRequest(-267849706, req.toByteArray(), callback);
	}
	
	/**
	 * 拉取好友请求
	 */
	public void getCommon_Pull_Req_Friend(long userId, long lastReqTime, OnMinaCallBackInterface callback) {
		PullReqFriendReq req = new PullReqFriendReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
		sendRequest(-267796476, req.toByteArray(), callback);
	}
	
	/**
	 * 拉取系统通知
	 */
	public void getCommon_Pull_Sys_Notify(long userId, long lastReqTime, OnMinaCallBackInterface callback) {
		PullSysNotifReq req = new PullSysNotifReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
		// Same user and time fields as getCommon_Pull_Req_Friend, under a different message type.
		sendRequest(-267796472, req.toByteArray(), callback);
	}
	
	/**
	 * 删除服务器上的通知
	 */
	public void commonDelManyNotify(long userId, long lastReqTime, long delType, OnMinaCallBackInterface callback) {
		DeleteManyNotifReq req = new DeleteManyNotifReq.Builder().userId(userId).delType(delType).lastReqTime(lastReqTime).build();
		// This message type is one of the two that MinaManager.write never dedupes, so several
		// deletes queued before a flush are all sent.
		sendRequest(-267784172, req.toByteArray(), callback);
	}
	
	/**
	 * 启动页
	 */
	public void getCommon_Splash(long userId, OnMinaCallBackInterface callback) {
		SplashReq req = new SplashReq.Builder().userId(userId).build();
		sendRequest(-267784170, req.toByteArray(), callback);
	}
	
	/**
	 * 版本说明 (terminal 1024 as in anonymousLogin)
	 */
	public void getCommon_Version_Desc(OnMinaCallBackInterface callback) {
		VersionDescReq req = new VersionDescReq.Builder().terminal(1024).build();
		sendRequest(-267784169, req.toByteArray(), callback);
	}
	
	/**
	 * 推荐用户 (userLevel 0 active, 1 potential)
	 */
	public void getCommon_Recommend_User(int reqNum, long userLevel, long userId, OnMinaCallBackInterface callback) {
		RecommendUserReq req = new RecommendUserReq.Builder().userId(userId).reqNum(reqNum).userLevel(userLevel).build();
		sendRequest(-267784160, req.toByteArray(), callback);
	}
	
}
