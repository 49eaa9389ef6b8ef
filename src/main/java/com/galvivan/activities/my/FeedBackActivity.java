/*
 * Collects a suggestion and an optional contact and sends them over the socket as one feedback
 * request. submit rejects blank content, disables the button while the request is out, and turns
 * it back on only on failure. A 200 reply thanks the user and closes the screen.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.user.req.FeedBackReq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.MessageType;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Sends the user's suggestion, with an optional contact, to the server (USER_FEEDBACK). The reply
 * carries no body; its response code tells success.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText contentEdit;
	private EditText contactEdit;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		contentEdit = findViewById(R.id.et_feedback_content);
		contentEdit.setHint("请输入您的意见或建议");
		contactEdit = findViewById(R.id.et_feedback_contact);
		contactEdit.setHint("手机号或QQ（选填）");
		submitButton = findViewById(R.id.btn_feedback_submit);
		findViewById(R.id.btn_back).setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_feedback_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The content is trimmed, so input made only of whitespace counts as empty.
		String content = contentEdit.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtil.show(this, "请填写反馈内容");
			return;
		}
		// The button stays disabled until the reply, so repeated taps cannot send a second
		// request. failed turns it back on.
		submitButton.setEnabled(false);
		// The user id comes from currentUser. The contact is trimmed and may be empty.
		FeedBackReq req = new FeedBackReq.Builder().userId(AppApplication.currentUser.getUserId())
				.content(content).contact(contactEdit.getText().toString().trim()).build();
		SocketManager.getInstance(this).sendRequest(MessageType.USER_FEEDBACK, req.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void loading() {
			}

			@Override
			public void success(MsgCmdVo msg) {
				// Replies of any other message type are ignored and leave the button disabled.
				if (msg.getMsgType() != MessageType.USER_FEEDBACK) {
					return;
				}
				if (msg.getRespCode() == 200) {
					ToastUtil.show(FeedBackActivity.this, "感谢您的反馈");
					finish();
					return;
				}
				// Any code other than 200 is handled the same way as a failed send.
				failed(msg.getRespCode());
			}

			@Override
			public void failed(int code) {
				submitButton.setEnabled(true);
				ToastUtil.show(FeedBackActivity.this, "提交失败，请稍后重试");
			}
		});
	}
}
