/*
 * Runs the free-flow subscription step: the user enters a phone number, requests a verification
 * code, then submits the code to confirm payment. FreeFlowActionPresenter performs the requests
 * and reports back through the two implemented interfaces. GET_VERIFY_CODE gates the complete
 * button: it is set only in getVerifyCodeSuccess and cleared when a new code is requested or the
 * code is disabled. The wait dialog is shown before each request and dismissed in the result
 * callbacks. A successful subscription, a found order or a payment failure that carries a message
 * all lead to FreeFlowStateActivity and finish this screen, and onDestroy releases the presenter.
 */
package com.galvivan.activities.freeflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.db.FreeFlowDao;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.freeflow.FreeFlowActionActivityInterface;
import com.galvivan.presenters.freeflow.FreeFlowActionPresenter;
import com.galvivan.presenters.freeflow.FreeFlowStateActivationInterface;
import com.galvivan.util.RequestFailureCode;

/**
 * 免流量开通流程界面
 */
public class FreeFlowActionActivity extends Activity implements
		View.OnClickListener, FreeFlowActionActivityInterface,
		FreeFlowStateActivationInterface {
	private FreeFlowActionPresenter presenter;
	private ActionWaitDialog dialog;
	private String cellPhone;
	private String verifyCode;

	private EditText et_cellphone;
	private EditText et_verifycode;
	private Button btn_getverifycode;
	private Button btn_complete;
	/**
	 * True only after the presenter reports a code was sent, and false again once the code is
	 * disabled; btn_complete checks it before submitting.
	 */
	private boolean GET_VERIFY_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeflowaction);
		Button btn_freeFlowActionback = findViewById(R.id.btn_freeFlowActionback);
		btn_freeFlowActionback.setOnClickListener(this);
		dialog = new ActionWaitDialog(this);
		et_cellphone = findViewById(R.id.et_cellphone);
		et_verifycode = findViewById(R.id.et_verifycode);
		btn_getverifycode = findViewById(R.id.btn_getverifycode);
		btn_getverifycode.setOnClickListener(this);
		btn_complete = findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		presenter = new FreeFlowActionPresenter(1, this, this,this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮的点击事件
		case R.id.btn_freeFlowActionback:
			// Backing out asks for confirmation only once a phone number has been typed.
			showDialog();
			break;
		// 获取验证码的点击事件
		case R.id.btn_getverifycode:
			if (TextUtils.isEmpty(et_cellphone.getText().toString().trim())) {
				ToastUtil.show(this, "手机号码不能为空!");
				break;
			}
			// The flag is reset before the request, so an earlier success cannot let the complete
			// button go through while this request is pending.
			GET_VERIFY_CODE = false;
			// The number is captured at request time, and confirmPayment later uses this stored
			// value rather than the field's current text.
			cellPhone = et_cellphone.getText().toString().trim();
			if (dialog != null) {
				dialog.setDiaLogMessage("请稍后...");
				dialog.show();
			}
			presenter.getVerifyCode(cellPhone);
			break;
		// 完成点击事件
		case R.id.btn_complete:
			if (TextUtils.isEmpty(et_cellphone.getText().toString().trim())) {
				ToastUtil.show(this, "手机号码不能为空!");
			} else if (!GET_VERIFY_CODE) {
				ToastUtil.show(this, "请先获取验证码!");
			} else if (TextUtils.isEmpty(et_verifycode.getText().toString()
					.trim())) {
				ToastUtil.show(this, "请输入验证码");
			} else {
				if (dialog != null) {
					dialog.setDiaLogMessage("请稍后...");
					dialog.show();
				}
				verifyCode = et_verifycode.getText().toString().trim();
				// The keyboard is hidden and the button disabled so a second tap cannot send a
				// duplicate payment; paymentFailure and a network requestFailure re-enable it.
				hideInputKeyboard(this, v);
				btn_complete.setEnabled(false);
				presenter.confirmPayment(cellPhone, verifyCode);
			}
			break;
		}

	}

	private void showDialog() {
		if (TextUtils.isEmpty(et_cellphone.getText().toString().trim())) {
			finish();
		} else {
			// This local dialog shadows the wait-dialog field, so the dismiss in the listener
			// closes only this prompt.
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle("温馨提示");
			dialog.setMessage("是否退出此次开通?");
			dialog.setButtonNeutralOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 隐藏弹出输入键盘
	 * 
	 * @param context
	 * @param view
	 */
	public void hideInputKeyboard(Context context, View view) {
		// Any exception, including a missing input service, is caught and printed instead of
		// crashing the click handler.
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 验证码错误的提示
	@Override
	public void phoneVerifyError(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		ToastUtil.show(this, msg);
	}

	// 手机号码不支持的提示
	@Override
	public void phoneTypeError(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		ToastUtil.show(this, msg);
	}

	// 查询订单状态失败的处理
	@Override
	public void findOrderStateFailure(String msg) {
		// A failed order lookup leads to a new code request through the presenter's no-argument
		// overload; the wait dialog stays as it is.
		presenter.getVerifyCode();
	}

	// 查询订单状态成功的处理
	@Override
	public void findOrderStateSuccess(FreeFlowMessage freeFlowMessage) {
		Intent intent = new Intent();
		intent.putExtra("freeFlowMessage", freeFlowMessage);
		intent.setClass(this, FreeFlowStateActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities sitting above an existing
		// FreeFlowStateActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	// 开通失败的处理
	@Override
	public void actionFailure(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (msg != null && msg.length() > 0) {
			ToastUtil.show(this, msg);
		}
	}

	// 获取验证码成功的处理
	@Override
	public void getVerifyCodeSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		GET_VERIFY_CODE = true;
		btn_complete.setEnabled(true);
		// The phone field is locked so the number that received the code is the one submitted with
		// it.
		et_cellphone.setEnabled(false);
		ToastUtil.show(this, "发送验证码成功");
	}

	@Override
	public void subscribeSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		ToastUtil.show(this, "恭喜你,订购成功!");
		// The order details are read from the local FreeFlowDao instead of the callback, so the
		// latest subscribe record must already be stored when this callback runs.
		FreeFlowDao freeDao = new FreeFlowDao(this);
		FreeFlowMessage freeFlowMessage = freeDao.getLastSubscribeMessage();
		Intent intent = new Intent();
		intent.putExtra("freeFlowMessage", freeFlowMessage);
		intent.setClass(this, FreeFlowStateActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void verifyDisabled() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clearing the flag forces a fresh code before completing, and the get-code button comes
		// back with the "重新获取" label.
		GET_VERIFY_CODE = false;
		btn_getverifycode.setText("重新获取");
		btn_getverifycode.setClickable(true);
		btn_getverifycode.setEnabled(true);
	}

	@Override
	public void verifyTimingShow(int time) {
		// Called for each countdown tick; for example, a time of 45 shows "45秒" while the button
		// stays disabled.
		btn_getverifycode.setClickable(false);
		btn_getverifycode.setEnabled(false);
		btn_getverifycode.setText(time + "秒");
	}

	@Override
	public void paymentFailure(int code, String msg,
			FreeFlowMessage freeFlowMessage) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// The button is re-enabled so the user can retry; a non-null message additionally moves on
		// to the state screen.
		btn_complete.setEnabled(true);
		if (msg != null && msg.length() > 0) {
			ToastUtil.show(this, msg);
		}
		if (freeFlowMessage != null) {
			Intent intent = new Intent();
			intent.putExtra("freeFlowMessage", freeFlowMessage);
			intent.setClass(this, FreeFlowStateActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void requestFailure(int MessageTypeId,
			RequestFailureCode failureCode, String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Only a network connection failure shows a toast and re-enables the complete button;
		// other failure codes just close the wait dialog.
		if (failureCode == RequestFailureCode.NETWORK_CONNECT_FAILURE) {
			ToastUtil.show(this, "网络连接异常!");
			btn_complete.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			presenter.destroy();
			presenter = null;
		}
		super.onDestroy();
	}

}
