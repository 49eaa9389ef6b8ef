/*
 * Shows a message with a confirm button and a cancel button in a dialog whose layout is inflated
 * in setCustomView, which each constructor reaches. Callers fill the message and button labels
 * through the setters and attach their own click handlers. The cancel button dismisses the dialog
 * by default until a non-null handler replaces that.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.util.StringTools;

/**
 * 通用的提示对话框,带有提示消息、确认按钮和取消按钮
 * 
 */
public class ConfirmCancelDialog extends Dialog {
	private Button mBtnConfirm;
	private Button mBtnCancel;
	private TextView mTvMessage;

	public ConfirmCancelDialog(Context context) {
		this(context, R.style.dialog_public_style);
		setCustomView();
	}

	public ConfirmCancelDialog(Context context, int theme) {
		super(context, theme);
		setCustomView();
	}

	protected ConfirmCancelDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setCustomView();
	}

	/**
	 * The setters below all use the three views looked up here, so this must run before any of
	 * them is called.
	 */
	private void setCustomView() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_confirm_cancel, null);
		mTvMessage = view.findViewById(R.id.tv_message);
		mBtnConfirm = view.findViewById(R.id.btn_confirm);
		mBtnCancel = view.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfirmCancelDialog.this.dismiss();
			}
		});

		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = getWindow();
		// Setting FLAG_ALT_FOCUSABLE_IM on this focusable window marks it as not needing the input
		// method, so it is laid out without regard to the soft keyboard.
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(true);
		super.setContentView(view);
	}

	public void setMessage(String msg) {
		if (msg != null) {
			// A message over 40 characters drops to a 14sp font: 41 characters shrink and 40 do
			// not. Nothing restores the size, so a later shorter message on the same dialog stays
			// at 14sp.
			if (msg.length() > 40) {
				mTvMessage.setTextSize(14);
			}
		}
		mTvMessage.setText(StringTools.ToDBC(msg));
	}

	public void setConfirmButtonText(String msg) {
		mBtnConfirm.setText(msg);
	}

	public void setCancelButtonText(String msg) {
		mBtnCancel.setText(msg);
	}

	/**
	 * The confirm button gets no listener in this class, so closing the dialog on confirm is up to
	 * the listener passed here.
	 */
	public void setConfirmButtonOnClick(View.OnClickListener onClickListener) {
		mBtnConfirm.setOnClickListener(onClickListener);
	}

	public void setCancelButtonOnClick(View.OnClickListener onClickListener) {
		if (onClickListener != null) {
			// 传入null时保留默认的关闭对话框监听
			mBtnCancel.setOnClickListener(onClickListener);
		}
	}

}
