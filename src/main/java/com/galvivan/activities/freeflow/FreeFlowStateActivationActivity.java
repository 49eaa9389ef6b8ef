/*
 * Entry screen of the free-flow flow: the user enters a phone number, and
 * FreeFlowStateActivationPresenter looks up an existing order for it. A found order opens
 * FreeFlowStateActivity with the returned message. A failed lookup offers to go to
 * FreeFlowActionActivity to subscribe instead. The wait dialog is shown before the lookup and
 * dismissed in each callback.
 */
package com.galvivan.activities.freeflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.freeflow.FreeFlowStateActivationInterface;
import com.galvivan.presenters.freeflow.FreeFlowStateActivationPresenter;
import com.galvivan.util.RequestFailureCode;

/**
 * 免流量开通流程的初始界面
 */
public class FreeFlowStateActivationActivity extends Activity implements
		View.OnClickListener, FreeFlowStateActivationInterface {
	private FreeFlowStateActivationPresenter presenter;
	private ActionWaitDialog dialog;
	private String cellPhone;

	private EditText et_cellphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeflow_activation);
		dialog = new ActionWaitDialog(this);
		et_cellphone = findViewById(R.id.et_cellphone);
		Button btn_back = findViewById(R.id.btn_freeFlowactivationback);
		btn_back.setOnClickListener(this);
		Button btn_activation = findViewById(R.id.btn_activation);
		btn_activation.setOnClickListener(this);
		// Unlike FreeFlowActionActivity, this presenter takes the request-type number as its last
		// argument.
		presenter = new FreeFlowStateActivationPresenter(this, this, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮的点击事件
		case R.id.btn_freeFlowactivationback:
			finish();
			break;
		case R.id.btn_activation:
			if (TextUtils.isEmpty(et_cellphone.getText().toString().trim())) {
				ToastUtil.show(this, "手机号码不能为空!");
				break;
			}
			// The trimmed number is stored and passed to the lookup; nothing else on this screen
			// reads it.
			cellPhone = et_cellphone.getText().toString().trim();
			if (dialog != null) {
				dialog.setDiaLogMessage("正在查询中...");
				dialog.show();
			}
			presenter.findOrderState(cellPhone);
			break;
		}
	}

	// 提示对话框
	private void showChooseDialog() {
		// This local dialog shadows the wait-dialog field and is final because the click listener
		// refers to it.
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("抱歉,未查询到订购记录,是否直接前往订购?");
		dialog.setButtonNeutralOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Going to subscribe finishes this screen, so backing out of the subscription step
				// does not return here.
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(
						FreeFlowStateActivationActivity.this,
						FreeFlowActionActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();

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
		// The presenter's message is ignored, and a fixed text about using this device's 4G number
		// is shown instead.
		ToastUtil.show(this, "验证失败，请使用本机正在使用的电信4G号码订购！");
	}

	// 查询订单状态失败的处理
	@Override
	public void findOrderStateFailure(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Any lookup failure is treated as "no order found" and leads to the choice dialog.
		showChooseDialog();

	}

	// 查询订单状态成功的处理
	@Override
	public void findOrderStateSuccess(FreeFlowMessage freeFlowMessage) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Intent intent = new Intent();
		intent.putExtra("freeFlowMessage", freeFlowMessage);
		intent.setClass(this, FreeFlowStateActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities sitting above an existing
		// FreeFlowStateActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void requestFailure(int MessageTypeId,
			RequestFailureCode failureCode, String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Only network failures show the presenter's message; other failure codes just close the
		// wait dialog.
		if (failureCode == RequestFailureCode.NETWORK_CONNECT_FAILURE) {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter is destroyed and dropped before super.onDestroy, so no late callback
		// reaches it through this reference.
		presenter.destroy();
		presenter = null;
		super.onDestroy();
	}

}
