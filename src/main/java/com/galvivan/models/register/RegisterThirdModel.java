/*
 * Finishes registration by logging the new account in over the socket and then, unless the caller
 * skips it, uploading profile fields and a photo over HTTP. submitUserInfo stores the consumer,
 * photo path, skip flag and listener in fields, then starts a type-4 socket login with
 * AppApplication.consumer's credentials and this object as the callback. success parses the login
 * reply and sets the session uuid and counters. It then either calls commitUserInfo or reports
 * success directly. commitUserInfo runs on a new thread, signs and posts the profile, and on code
 * 200 copies the server's values into AppApplication.consumer and saves the account to preferences
 * and the database.
 */
package com.galvivan.models.register;

import Jjd.messagePush.vo.account.resp.LoginResp;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Consumer;
import com.galvivan.db.ConsumerDao;
import com.galvivan.presenters.register.RegisterNetInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.MinaManager;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.MD5;
import com.galvivan.util.NetWorkManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 描述:注册第四步设置头像
 * 
 * 
 */
public class RegisterThirdModel implements OnMinaCallBackInterface {
	private String photoPath;
	/**
	 * 上下文
	 */
	private Context context;
	private Consumer consumer;
	/**
	 * 是否跳过不设置头像的状态
	 */
	private boolean isLeave = false;
	private RegisterNetInterface netInterface;
	private NetWorkManager netWorkManager;

	/**
	 * @param context
	 */
	public RegisterThirdModel(Context context) {
		this.context = context;
		netWorkManager = new NetWorkManager(context);
	}

	/**
	 * 上传用户的头像以及设置用户用户信息
	 * 
	 * @param consumer
	 * @param uploadPath
	 * @param isLeave
	 * @param netInterface
	 */
	public void submitUserInfo(Consumer consumer, String uploadPath,
			boolean isLeave, RegisterNetInterface netInterface) {
		this.consumer = consumer;
		this.photoPath = uploadPath;
		this.isLeave = isLeave;
		this.netInterface = netInterface;

		// The credentials sent next come from AppApplication.consumer, not from the consumer
		// argument. The argument only supplies the profile fields that are uploaded later.
		netInterface.loading();
		/** 设置登录的参数 */
		SocketManager.getInstance(context).loginSocket(
				4,
				AppApplication.consumer.getUserName(),
				AppApplication.consumer.getPassword(),
				AppApplication.consumer.getNickname(),
				AppApplication.consumer.getAvatar(), true, null, this);
		// 登陆成功之后上传头像

	}

	/**
	 * @param consumer
	 * @param photoPath
	 */
	private void commitUserInfo(final Consumer consumer, final String photoPath) {
		new Thread() {
			@Override
			public void run() {
				String pho_weburl = "user/edit_user_infos";
				// 设置用户的参数
				Map<String, Object> pho_params = new HashMap<String, Object>();
				// The signed text joins key=value pairs with pipes and is split back into an array
				// for MD5.getMD5Str. For user 5, the first element is "user_id=5". The values
				// match those put into pho_params below.
				String signs = "user_id="+ AppApplication.consumer.getUserId()
						+ "|api_user="+ "ios_280"
						+ "|from="+"android"
						+ "|sex="+ consumer.getSex()
						+ "|signature="+consumer.getSignature()
						+ "|nickname="+consumer.getNickname();
				
				String[] sss = signs.split("\\|");
				String md52 = null;
				try {
					// If hashing throws, the error is only logged and the request still goes out
					// with a null sign.
					md52 = MD5.getMD5Str(sss);
				} catch (Exception e) {
					e.printStackTrace();
				}
				pho_params.put("user_id", AppApplication.consumer.getUserId());
				pho_params.put("from", "android");
				pho_params.put("api_user", "ios_280");
				pho_params.put("sign", md52);
				pho_params.put("sex", consumer.getSex());
				pho_params.put("signature", consumer.getSignature());
				pho_params.put("nickname", consumer.getNickname());
				String response2 = null;
				if (netWorkManager != null) {
					response2 = netWorkManager.submitHttpRequest(pho_weburl,
							pho_params, photoPath, "avatar", 15, 180);
				}
				try {
					JSONObject phoobject = new JSONObject(response2);
					int phoJsoncode = phoobject.getInt("code");
					// The server's returned avatar, nickname, sex and signature overwrite the
					// global consumer. success fires before isLogin is set and before the account
					// is saved.
					if (phoJsoncode == 200) {
						JSONObject phoJSONObject = phoobject
								.getJSONObject("data");
						AppApplication.consumer.setAvatar(phoJSONObject
								.getString("avatar"));
						AppApplication.consumer.setNickname(phoJSONObject
								.getString("nickname"));
						AppApplication.consumer.setSex(phoJSONObject
								.getInt("sex"));
						AppApplication.consumer.setSignature(phoJSONObject
								.getString("signature"));
						netInterface.success();
						AppConfig.isLogin = true;
						saveLoginMessage();
					} else {
						// Any non-200 code forwards the server's error.msg text to the listener.
						JSONObject errorJSONObject = phoobject
								.getJSONObject("error");
						netInterface.failed(errorJSONObject.getString("msg")); // 启动错误提示，
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any JSON or missing-key error ends here with a generic failure. Like every
					// listener call in this thread, it runs on this background thread, not on the
					// UI thread.
					netInterface.failed("提交失败");
				}
				super.run();
			};
		}.start();
	}

	public void destroy() {

	}

	/**
	 * @param respCode
	 */
	@Override
	public void failed(int respCode) {
	}

	@Override
	public void loading() {
	}

	/**
	 * @param msg
	 */
	@Override
	public void success(MsgCmdVo msg) {
		// Replies without a payload are ignored, and the listener gets no callback.
		if (msg.getMsg() != null) {
			LoginResp tResp;
			switch (msg.getMsgType()) {
			// Only this message type is handled. Any other reply leaves the listener waiting.
			case -1610506239:
				try {
					tResp = IoHandler.getInstance().wire.parseFrom(
							msg.getMsg(), LoginResp.class);
					// onLogin is cleared once a login reply is parsed, whatever its state.
					SocketManager.onLogin = false;
					// Only states 129 and 130 continue. Any other state reports failure.
					if (tResp.state.longValue() == 129
							|| tResp.state.longValue() == 130) {
						// The login's session, as the login models take it: later requests go out under it.
						IoHandler.uuid = UUID.fromString(tResp.uuid);
						// The same uuid is kept on IoHandler and on the MINA session under the
						// attribute "uid".
						MinaManager.session.setAttribute("uid", IoHandler.uuid);
						// 设置初始个人信息
						AppApplication.consumer
								.setVoiceCount(tResp.result.voiceCount);
						AppApplication.consumer
								.setFollowCount(tResp.result.followCount);
						AppApplication.consumer
								.setFollowerCount(tResp.result.followerCount);
						// When the upload is skipped, success is reported at once, and this path
						// neither sets isLogin nor saves the account.
						if (!isLeave) {
							//提交用户的相关信息
							commitUserInfo(consumer, photoPath);
						} else {
							netInterface.success();
						}
					} else {
						netInterface.failed("提交失败");
					}
				} catch (IOException e) {
					// A login reply that fails to parse is only logged, and the listener is never
					// called.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 登陆的默认账号以及上传头像成功之后直接跳转到首页，所以这里要保存一下多账号登陆
	 */
	public void saveLoginMessage() {
		// 自动登录的标识以及保存的数据
		SharedPreferences sp = context.getSharedPreferences("galvivan", 
				Context.MODE_PRIVATE);
		// Writes go to the private "galvivan" preferences. commit writes synchronously, here on
		// the upload thread.
		SharedPreferences.Editor editor = sp.edit();
		// 修改当前的自动登录
		editor.putInt("isAutoLogin", 1);
		editor.commit();
		ConsumerDao consumerDao = ConsumerDao.getInstance(context);
		// The stored record is the global consumer, already updated with the profile values the
		// server returned.
		consumerDao.insert(AppApplication.consumer);
	}

}
