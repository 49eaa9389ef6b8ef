/*
 * Second step of password recovery: it sends a verification code to the account passed in the
 * intent, checks the code the user types, then submits a new encoded password. The intent's
 * inputType picks the channel: 1 goes through SMSSDK with the fixed country code, and 0 goes
 * through the app's own request and verify threads. The verified flag splits the submit button
 * into two phases: before it is set the button checks the code, and afterwards it resets the
 * password. The SMSSDK event handler registered in onCreate is unregistered in onDestroy, where
 * the countdown timer is also cancelled.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.util.NetWorkManager;
import com.galvivan.util.PasswordEncoder;

public class FindPasswordActivity_Two extends Activity implements OnClickListener {
	private Button backButton;
	Button sendCodeButton;
	EditText verifyCodeEdit;
	private EditText passwordEdit;
	Button submitButton;
	TextView smsHintView;//通知用户短信正在发送过程中
	
	/**
	 * 60 000 + 30 000 = 90 000 ms, the same 90 s that countdownSeconds holds in seconds, so the
	 * two must change together.
	 */
	private final int countdownMillis = 60*1000 + 30*1000; 	// 总倒计时时间
	private final String countryCode = "86";				// 国家码
	private final int typeSms = 1;
	private final int typeEmail = 4;
	private final int maxCodeLength = 0x12c;
	private final int minPasswordLength = 0x5;
	/**
	 * Stays -1 when the intent has no extra. Sending a code handles only 1 (SMSSDK) and 0 (in-app
	 * thread), while submitting treats every value except 0 as SMSSDK.
	 */
	int inputType;
	/**
	 * Holds the trimmed input only briefly; resetPassword replaces it with the encoded form before
	 * ChangePasswordThread starts.
	 */
	String newPassword;
	String userName;
	Intent intent;
	LoadingDialog loadingDialog;

	NetWorkManager httpHelper = new NetWorkManager(this);
	/**
	 * Read by onClick and resetPassword; nothing in this class sets it, so it starts false and
	 * stays false until changed from outside.
	 */
	boolean verified;//判断是否验证成功
	
	CountDownTimer countDownTimer;
	int countdownSeconds = 60 + 30;				// 总倒计时秒数
	Handler handler = new SmsHandler(this);
	private EventHandler smsEventHandler = new SmsEventHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialised before registerEventHandler below, and the handler is registered
		// before any code can be requested.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		loadingDialog = new LoadingDialog(this);
		intent = getIntent();
		userName = intent.getStringExtra("userName");
		inputType = intent.getIntExtra("inputType", -1);
		
		setContentView(R.layout.findpasswordtwo_main);
		backButton = this.findViewById(R.id.btn_findpwdtwoback);
		backButton.setOnClickListener(this);
		sendCodeButton = findViewById(R.id.btn_sendprovingcode);
		sendCodeButton.setOnClickListener(this);
		submitButton = findViewById(R.id.btn_findpwdsubmit);
		submitButton.setOnClickListener(this);
		verifyCodeEdit = findViewById(R.id.et_verifycode);
		passwordEdit = findViewById(R.id.ed_password);
		smsHintView = findViewById(R.id.tv_smshint);
		smsHintView.setText("请点击 发送验证 获取验证信息");
		//注册sms回调
		SMSSDK.registerEventHandler(smsEventHandler);
		// The timer ticks once per 1000 ms for 90 s, but it is only created here, not started.
		countDownTimer = new SendCodeTimer(this, countdownMillis, 1000L);
		
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_findpwdtwoback:
			confirmExit();
			break;
		case R.id.btn_sendprovingcode:
			// checkNetwork shows its own failure toast, so a failed check needs no extra message
			// here.
			if(checkNetwork()){	
				// 走网络获取验证码
				if(loadingDialog != null){
					loadingDialog.setLoadingText("正在获取验证信息");
					loadingDialog.show();
				}
				if(inputType == 1){
					SMSSDK.getVerificationCode(countryCode, userName);
				}else if(inputType == 0){
					requestSmsCode();
				}
			}
			break;
		case R.id.btn_findpwdsubmit:
			// Both phases share one button, so the code is checked once and every click after that
			// resets the password.
			if(!verified){// 验证接受到的短信验证码是否正确
				if(TextUtils.isEmpty(verifyCodeEdit.getText())){
					ToastUtil.show(this, "验证码不能为空！");
				}else{
					String code = verifyCodeEdit.getText().toString().trim();
					if(checkNetwork()){
						if(loadingDialog != null){
							loadingDialog.setLoadingText("正在验证");
							loadingDialog.show();
						}
						// For inputType 0, verifyCode shows the dialog again and overwrites this
						// text with its own.
						if(inputType == 0){
							verifyCode(code);
						}else{
							SMSSDK.submitVerificationCode(countryCode, userName, code);
						}
					}
				}
			}else{
				// 重置密码
				resetPassword();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * @see 退出确定
	 */
	private void confirmExit(){
		
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage("验证码信息可能略有延迟，确定取消？");
		confirmDialog.setOnConfirmListener(new CancelDialogListener(this,confirmDialog));
		confirmDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back only opens the confirm dialog. super.onKeyDown is not called for any key, and false
		// is returned either way.
		case KeyEvent.KEYCODE_BACK:// 返回键
			confirmExit();
			break;
		}
		return false;
	}
	private void requestSmsCode(){
		
		new SmsCodeThread(this).start();
		
	}
	/**
	 * 向网络端验证验证码是否正确
	 * @param code
	 */
	private void verifyCode(String code){
		if(loadingDialog != null){
			loadingDialog.setLoadingText("正在验证中");
			loadingDialog.show();
		}
		
		new SmsVerifyThread(this,code).start();
	}
	/**
	 * @see 重置密码
	 */
	final void resetPassword(){
		// Both conditions are needed: a verified state plus a code still present in the field.
		if(!TextUtils.isEmpty(verifyCodeEdit.getText()) && verified){
			if(TextUtils.isEmpty(passwordEdit.getText())){
				ToastUtil.show(this, "新密码不能为空");
			}else{
				newPassword = passwordEdit.getText().toString().trim();
				// Length is counted after trimming, so "abc12" (5 characters) is rejected and
				// "abc123" (6 characters) is accepted.
				if(newPassword.length()<6){
					ToastUtil.show(this, "密码长度不能少于6");
				}else{
					// From here on, only the encoded value is kept in newPassword.
					newPassword = PasswordEncoder.encode(newPassword);
					if(loadingDialog != null){
						loadingDialog.setLoadingText("正在提交修改信息");
						loadingDialog.show();
					}
					new ChangePasswordThread(this).start();
				}
			}
		}else{
			ToastUtil.show(this, "请先验证手机信息");
		}
	}
	public boolean checkNetwork() {

		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetworkConn = false;
		// getActiveNetworkInfo returns null when there is no default network, so a null result
		// counts as disconnected.
		if (manager.getActiveNetworkInfo() != null) {
			isNetworkConn = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!isNetworkConn) {
			ToastUtil.show(this, "网络连接失败");
		}

		return isNetworkConn;
	}
	@Override
	protected void onDestroy() {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		// This pairs with the registration in onCreate so the SDK stops calling back into this
		// destroyed activity.
		SMSSDK.unregisterEventHandler(smsEventHandler);
		if(httpHelper != null){
			httpHelper = null;
		}
		super.onDestroy();
	}
}
