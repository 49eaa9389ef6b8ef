/*
 * Shows a title, a message, and confirm and cancel buttons in a dialog inflated from a layout in
 * setCustomView. Callers set the texts and handlers through the setters. The cancel button
 * dismisses by default until it is given a non-null handler. The confirm button acts only through
 * the handler set with setButtonNeutralOnClick.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.util.StringTools;

/**
 * 通用的提示对话框,带有标题、提示消息、确认按钮和取消按钮
 * 
 */
public class CustomDialog extends Dialog {

	private Button btn_dialogconfirm;
	private Button btn_dialogcancel;
	private TextView tv_dialogmessage;
	private TextView tv_dialogtitle;

	public CustomDialog(Context context) {
		this(context, R.style.dialog_public_style);
		setCustomView();

	}

	/**
	 * This goes through the theme constructor, so the view is built before cancelable is applied.
	 * With false, the back key no longer cancels the dialog.
	 */
	public CustomDialog(Context context, boolean cancelable) {
		this(context, R.style.dialog_public_style);
		setCancelable(cancelable);

	}

	protected CustomDialog(Context context, int theme) {
		super(context, theme);
		setCustomView();

	}

	public void setCustomView() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_public_confirmandcancel, null);
		btn_dialogconfirm = view.findViewById(R.id.btn_dialogconfirm);
		btn_dialogcancel = view.findViewById(R.id.btn_dialogcancel);
		// This default lets the cancel button close the dialog even when the caller sets no
		// handler of its own.
		btn_dialogcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialog.this.dismiss();
			}
		});
		tv_dialogtitle = view.findViewById(R.id.tv_dialogtitle);
		tv_dialogmessage = view.findViewById(R.id.tv_dialogmessage);

		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(true);
		super.setContentView(view);
	}

	public void setTitle(String msg) {
		tv_dialogtitle.setText(msg);
	}

	public void setMessage(String msg) {
		if (msg != null) {
			// A message over 40 characters is shown at 14sp. A 50-character message shrinks while
			// a 40-character one keeps the layout's size. Once set, the smaller size stays for any
			// later messages.
			if (msg.length() > 40) {
				tv_dialogmessage.setTextSize(14);
			}
		}
		tv_dialogmessage.setText(StringTools.ToDBC(msg));
	}

	public void setButtonNeutralText(String msg) {
		btn_dialogconfirm.setText(msg);
	}

	public void setButtonNegativeText(String msg) {
		btn_dialogcancel.setText(msg);
	}

	public void setButtonNeutralOnClick(View.OnClickListener onClickListener) {
		btn_dialogconfirm.setOnClickListener(onClickListener);
	}

	public void setButtonNegativeOnClick(View.OnClickListener onClickListener) {
		if (onClickListener != null) {
			// 传入null时保留默认的关闭对话框监听
			btn_dialogcancel.setOnClickListener(onClickListener);
		}
	}

}
