/*
 * First step of password recovery: it checks that the typed account is a mobile number or an
 * email, asks the server through the socket manager whether the account exists, and moves on to
 * FindPasswordActivity_Two when it does. Results from the server callback come back as handler
 * messages, and the handler closes the wait dialog and acts on each outcome. inputType and
 * userName are set during validation and read again when the next screen is started.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.resp.NumVerifyResp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity_One extends Activity {

	private Button btn_findpwdfirst;
	private EditText et_inputcontent;
	private ActionWaitDialog dialog;
	// 用户输入的账号类型：0 邮箱，1 手机号码
	private int inputType;
	private String userName;// 用户名

	/**
	 * Values of what for the handler; only MESSAGE_CODE carries a toast text in obj.
	 */
	private final int MESSAGE_CODE = 1;// 消息代码号
	private final int USER_NAME_ISEXIST = 5;// 该用户名存在
	private final int USER_NAME_NOT_ISEXIST = 6;// 该用户名不存在

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_findpasswordone_main);

		dialog = new ActionWaitDialog(FindPasswordActivity_One.this);

		Button btn_findpwdoneback = findViewById(R.id.btn_findpwdoneback);
		btn_findpwdoneback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_findpwdfirst = findViewById(R.id.btn_findpwdfirst);
		btn_findpwdfirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				yanZhengAccount();
			}
		});

		et_inputcontent = findViewById(R.id.et_inputcontent);

		super.onCreate(savedInstanceState);
	}

	/**
	 * 验证用户名 此处进行了邮箱或者手机的验证
	 */
	private void yanZhengAccount() {

		// Empty input shows a toast and sends no request.
		if (TextUtils.isEmpty(et_inputcontent.getText())) {
			ToastUtil.show(FindPasswordActivity_One.this, "邮箱名/手机号码不能为空哦");
		} else {
			userName = et_inputcontent.getText().toString();

			// Any input without '@' is treated as a phone number, so an email typed without '@'
			// gets the phone-format message.
			if (userName.indexOf("@") == -1) {
				// Eleven digits, starting with 1 and then a digit from 3 to 9: 13800000000 matches,
				// 12800000000 does not.
				String strPattern = "[1][3-9]\\d{9}";// 验证手机号码
				Pattern p = Pattern.compile(strPattern);
				Matcher m = p.matcher(userName);
				if (!m.matches()) {
					ToastUtil.show(FindPasswordActivity_One.this, "手机号码格式不正确哦");
					return;
				} else {
					inputType = 1;
				}
			} else {
				String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";// 验证邮箱
				Pattern p = Pattern.compile(strPattern);
				Matcher m = p.matcher(userName);
				if (!m.matches()) {
					ToastUtil.show(FindPasswordActivity_One.this, "邮箱格式不正确哦");
					return;
				} else {
					inputType = 0;
				}
			}
			// Reached only after one of the patterns matched and set inputType.
			check_UserNameIsExist();
		}
	}

	/**
	 * 验证账号是否存在
	 */
	private void check_UserNameIsExist() {

		// The dialog shown here is closed in handleMessage for every message, including failures.
		if (dialog != null) {
			dialog.show();
		}
		int type;
		// Maps the local coding to the server's: local 0 (email) is sent as 1 and local 1 (phone)
		// as 2.
		if (inputType == 0) {
			type = 1;
		} else {
			type = 2;
		}

		// type=1 邮箱验证；2 手机号码验证
		SocketManager.getInstance(FindPasswordActivity_One.this)
				.getAcount_Num_Verify(userName, type,
						new OnMinaCallBackInterface() {

							@Override
							public void loading() {

							}

							@Override
							public void success(MsgCmdVo msg) {
								checkPhoneIsExist(msg);
							}

							@Override
							public void failed(int respCode) {
								// The failure code is not checked, and every failure shows the
								// same retry text.
								postCheckFailed();
							}
						});
	}

	/**
	 * Posts through the handler so the toast and the dialog dismissal happen in handleMessage.
	 */
	private void postCheckFailed() {
		if (handler != null) {
			handler.obtainMessage(MESSAGE_CODE, "验证失败，请稍后重试").sendToTarget();
		}
	}

	/**
	 * 验证账号是否存在
	 * 
	 * 返回状态 200：账号不存在 501：账号已存在
	 */
	private void checkPhoneIsExist(MsgCmdVo msg) {
		// Only messages of this type are parsed; others are ignored. State 200 posts
		// USER_NAME_NOT_ISEXIST and 501 posts USER_NAME_ISEXIST; other states and parse failures
		// post MESSAGE_CODE with an error text.
		if (msg.getMsgType() == -268308448) {
			try {
				// Decodes the payload into NumVerifyResp with the shared IoHandler's wire parser;
				// a payload that fails to parse ends in the catch block as a failure.
				NumVerifyResp tResp = IoHandler.getInstance().wire
						.parseFrom(msg.getMsg(), NumVerifyResp.class);
				if (tResp.state == 200) {
					if (handler != null) {
						handler.sendEmptyMessage(USER_NAME_NOT_ISEXIST);
					}
				} else if (tResp.state == 501) {
					if (handler != null) {
						handler.sendEmptyMessage(USER_NAME_ISEXIST);
					}
				} else {
					postCheckFailed();
				}
			} catch (IOException e) {
				e.printStackTrace();
				postCheckFailed();
			}
		}
	}

	/**
	 * Set by a field initializer, so it exists before any method of the activity runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, whatever the message type.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case MESSAGE_CODE:
				String str = (String) msg.obj;
				// A null or empty text shows no toast.
				if (str != null && str.length() > 0) {
					ToastUtil.show(FindPasswordActivity_One.this, str);
				}
				break;
			case USER_NAME_ISEXIST:// 该用户名存在
				Intent intent = new Intent();
				intent.setClass(FindPasswordActivity_One.this,
						FindPasswordActivity_Two.class);
				// inputType is passed on in the local coding (0 email, 1 phone), not the server's
				// 1/2.
				intent.putExtra("inputType", inputType);
				intent.putExtra("userName", userName);
				startActivity(intent);
				break;
			case USER_NAME_NOT_ISEXIST:// 该用户名不存在
				ToastUtil.show(FindPasswordActivity_One.this, "该账号不存在哦");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
