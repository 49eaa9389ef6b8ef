/*
 * Builds a report from the chosen reason and sends it over the shared socket under
 * MessageType.COMMON_REPORT. The submit button stays disabled from the moment of sending until the
 * callback either closes the page on success or re-enables it on failure. A missing or unreadable
 * answer is treated as a failure.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.common.req.ReportReq;
import Jjd.messagePush.vo.common.resp.ReportResp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.MessageType;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Reports a piece of content: "exception_rel_id" is its id and "fromType" what it is (2 audio
 * comment, 3 album, 5/6 album-audio comment or reply, 7/8 live comment or reply). The user picks a
 * reason, or writes one under "other".
 */
public class ReportActivity extends Activity implements View.OnClickListener {

	private int fromType;
	private int relId;
	private RadioGroup reasonGroup;
	private EditText contentEdit;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_main);

		// Both extras default to 0 when the caller leaves them out.
		fromType = getIntent().getIntExtra("fromType", 0);
		relId = getIntent().getIntExtra("exception_rel_id", 0);
		reasonGroup = findViewById(R.id.rg_report_reason);
		contentEdit = findViewById(R.id.et_report_content);
		submitButton = findViewById(R.id.btn_report_submit);
		findViewById(R.id.btn_back).setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_report_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		int checkedId = reasonGroup.getCheckedRadioButtonId();
		// -1 is RadioGroup's value for no selection.
		if (checkedId == -1) {
			ToastUtil.show(this, "请选择举报原因");
			return;
		}
		String reason;
		// Choosing "other" requires the typed text. Whitespace alone is trimmed to empty and
		// rejected.
		if (checkedId == R.id.rb_report_other) {
			reason = contentEdit.getText().toString().trim();
			if (reason.length() == 0) {
				ToastUtil.show(this, "请填写举报原因");
				return;
			}
		} else {
			// For any preset reason, the radio button's own label is sent as the reason text.
			reason = ((RadioButton) findViewById(checkedId)).getText().toString();
		}
		// Disabling the button blocks a second submit while the request is in flight.
		submitButton.setEnabled(false);
		ReportReq req = new ReportReq.Builder().userId(AppApplication.currentUser.getUserId())
				.relId((long) relId).fromType((long) fromType).reason(reason).build();
		SocketManager.getInstance(this).sendRequest(MessageType.COMMON_REPORT, req.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void loading() {
			}

			@Override
			public void success(MsgCmdVo msg) {
				// Replies of other message types are ignored and leave the button disabled.
				if (msg.getMsgType() != MessageType.COMMON_REPORT) {
					return;
				}
				try {
					ReportResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), ReportResp.class);
					// Only state 200 counts as success. The page then closes.
					if (resp.state != null && resp.state == 200L) {
						ToastUtil.show(ReportActivity.this, "举报成功");
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A non-200 state and a parse exception share the failure path, with code 0.
				failed(0);
			}

			@Override
			public void failed(int code) {
				// Re-enabling the button lets the user try again.
				submitButton.setEnabled(true);
				ToastUtil.show(ReportActivity.this, "举报失败，请稍后重试");
			}
		});
	}
}
