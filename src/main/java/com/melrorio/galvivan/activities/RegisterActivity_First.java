/*
 * First registration step, which checks a mobile number, makes sure it is not yet registered and
 * confirms it with an SMS code through SMSSDK. Sending a code validates the number, shows a
 * loading dialog and starts a CheckPhoneThread. Finishing validates the number, the network and a
 * non-empty code, then calls SMSSDK.submitVerificationCode with country code 86; the outcome
 * arrives through the SmsEventHandler registered in onCreate. While codeSent is true, the back
 * button and back key ask for confirmation before leaving. onDestroy cancels the countdown timer
 * and unregisters the event handler.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.ToastUtil;
import com.melrorio.galvivan.view.ConfirmDialog;
import com.melrorio.galvivan.view.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: RegisterActivity_First
 * @Description: 注册界面第一页
 * 
 */
public class RegisterActivity_First extends Activity
{

	EditText codeEdit;// 验证码填写框
	EditText phoneEdit;// 手机号码填写框
	Button sendCodeButton;// 发送验证码按钮
	Button finishButton;
	String phoneNumber;// 手机号码
	NetworkHelper helper = new NetworkHelper(RegisterActivity_First.this);// 网络接口
	private final int minPhoneLength = 7;
	private final int maxPhoneLength = 8;
	private final String countryCode = "86";
	/**
	 * 90000 ms is 90 seconds, the same span as countdownSeconds; the timer built in onCreate ticks
	 * every 1000 ms.
	 */
	private final int countdownMillis = 90000;
	private final int codeMinLength = 4;
	private final int codeMaxLength = 5;
	private final int codeLength = 3;
	private EventHandler eventHandler;
	CountDownTimer countDownTimer;// 90s倒计时
	int countdownSeconds = 90;// 短信发送倒计时值
	/**
	 * When true, both the back button and the back key show the cancel dialog instead of closing.
	 */
	boolean codeSent;
	LoadingDialog loadingDialog;

	Handler handler = new FirstHandler(RegisterActivity_First.this);// 异步操作用的handler

	private ConnectivityManager connectivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 注册界面第一页
		setContentView(R.layout.registerfirst_main);
		// 初始化SMSSDK
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// 加载对话框
		loadingDialog = new LoadingDialog(RegisterActivity_First.this);
		phoneEdit = (EditText) findViewById(R.id.et_cellphone);
		codeEdit = (EditText) findViewById(R.id.ed_provingcode);
		finishButton = (Button) findViewById(R.id.btn_finishfirst);
		sendCodeButton = (Button) findViewById(R.id.btn_sendprovingcode);
		codeEdit.addTextChangedListener(new CodeTextWatcher(RegisterActivity_First.this));
		eventHandler = new SmsEventHandler(RegisterActivity_First.this);
		// 注册监听器
		SMSSDK.registerEventHandler(eventHandler);
		countDownTimer = new CodeCountDownTimer(RegisterActivity_First.this, countdownMillis, 1000);
		super.onCreate(savedInstanceState);
	}

	public void onClick_Event(View v)
	{
		switch (v.getId())
		{
			// Both buttons set phoneNumber before calling isPhoneValid, because that method reads
			// the field rather than taking a parameter.
			case R.id.btn_sendprovingcode:
				// 发送验证码
				phoneNumber = phoneEdit.getText().toString().trim();
				// 判断手机号码是否合法
				if (isPhoneValid())
				{
					// 验证用户账号是否已经被注册
					checkPhoneRegistered();
				}
				break;
			case R.id.btn_registerback:
				// 退回
				if (codeSent)
				{
					showCancelDialog();
				}
				else
				{
					finish();
				}
				break;
			case R.id.btn_finishfirst:
				// 完成注册第一步
				phoneNumber = phoneEdit.getText().toString().trim();
				if (isPhoneValid())
				{
					// The network is checked only on the finish path; the send-code path goes
					// straight to the registration check.
					if (isNetworkAvailable())
					{
						// 验证码有效性验证
						String code = codeEdit.getText().toString().trim();
						// 验证码为空，提示用户填写验证码
						if (code == null || "".equals(code))
						{
							ToastUtil.show(this, "验证码不能为空！");
						}
						else
						{
							if (code != null && code.length() > 0)
							{
								if (loadingDialog != null)
								{
									loadingDialog.setMessage("请稍后");
									loadingDialog.show();
								}
								// 提交验证码
								SMSSDK.submitVerificationCode(countryCode, phoneNumber, code);
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 
	* @Title: isPhoneValid
	* @Description: 判断用户的手机号码是否合法
	* @return 手机号码是否合法
	 */
	public boolean isPhoneValid()
	{
		// 判断输入的手机号是否合法
		String phoneNum = "[1][358]\\d{9}";
		// The whole string must match 11 digits starting with 1 and then 3, 5 or 8. For example
		// 13812345678 passes, while 12812345678 or a 10-digit number shows the toast.
		Pattern pattern = Pattern.compile(phoneNum);
		Matcher matcher = pattern.matcher(phoneNumber);
		if (!matcher.matches())
		{
			ToastUtil.show(this, "手机号码输入有误！");
			return false;
		}
		return true;
	}

	/**
	 * 检查该号码是否已经被注册
	 */
	private void checkPhoneRegistered()
	{
		// The dialog stays up while CheckPhoneThread runs; the thread is given this activity.
		if (loadingDialog != null)
		{
			loadingDialog.setMessage("正在验证该号码是否已经注册");
			loadingDialog.show();
		}
		CheckPhoneThread checkThread = new CheckPhoneThread(this);
		checkThread.start();
	}

	private void showCancelDialog()
	{
		// 取消注册
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage("验证码短信可能略有延迟，确定取消？");
		// The listener gets both this activity and the dialog, so it can act on either when the
		// user confirms.
		confirmDialog.setOnConfirmListener(new ConfirmDialogListener(RegisterActivity_First.this, confirmDialog));
		confirmDialog.show();
	}

	/**
	 * The back key is consumed only after a code has been sent; otherwise it behaves as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按返回键且已发送验证码时，询问用户是否要取消
		if (keyCode == KeyEvent.KEYCODE_BACK && codeSent)
		{
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断网络连接是否可用
	 * 
	 * @return 网络是否可用
	 */
	public boolean isNetworkAvailable()
	{
		boolean isValid = false;
		// getActiveNetworkInfo returns null when no network is active, so isValid stays false and
		// the failure toast is shown.
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getActiveNetworkInfo() != null)
		{
			isValid = connectivityManager.getActiveNetworkInfo().isAvailable();
		}

		if (!isValid)
		{
			ToastUtil.show(this, "网络连接失败");
		}

		return isValid;
	}

	@Override
	protected void onDestroy()
	{
		// 销毁timer
		if (countDownTimer != null)
		{
			// Cancelling stops further ticks from reaching a destroyed activity.
			countDownTimer.cancel();
		}
		SMSSDK.unregisterEventHandler(eventHandler);
		if (helper != null)
		{
			helper = null;
		}
		super.onDestroy();
	}

}
