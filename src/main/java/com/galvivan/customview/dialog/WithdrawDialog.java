/*
 * Shows a confirmation dialog with a title line, an account line and confirm and cancel buttons,
 * pinned near the top of the screen. The caller fills in both lines and supplies both click
 * listeners after construction. The dialog closes on an outside touch.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.library.utils.ScreenUtil;

public class WithdrawDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvAccount;
	private Button btnConfirm;
	private Button btnCancel;
	
	public WithdrawDialog(Context context) {
		this(context, R.style.dialog_public_style);
	}
	
	public WithdrawDialog(Context context, int theme) {
		super(context, theme);
		setCustomView();
	}
	
	protected WithdrawDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setCustomView();
	}
	
	public void setCustomView() {
		
		View view = getLayoutInflater().inflate(R.layout.dialog_withdraw, null);
		
		tvTitle = view.findViewById(R.id.tv_title);
		tvAccount = view.findViewById(R.id.tv_account);
		btnCancel = view.findViewById(R.id.btn_cancel);
		btnConfirm = view.findViewById(R.id.btn_confirm);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window's own attributes are edited and written back; with TOP gravity, lp.y counts
		// down from the top edge instead of from the centre.
		dialogWindow.setGravity(Gravity.TOP);
		lp.y = ScreenUtil.dpToPxInt(getContext(), 230);//设置Dialog距离顶部的距离
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		
		super.setContentView(view);
	}
	
	/**
	 * This is an overload of Dialog.setTitle(CharSequence): a String argument picks this method
	 * and writes to the layout's text view, not to the window title.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setAccount(String title) {
		tvAccount.setText(title);
	}
	
	/**
	 * No listeners are set by default, so neither button does anything, not even close the dialog,
	 * until the caller supplies one.
	 */
	public void setBtnConfirmClickListener(View.OnClickListener onClickListener) {
		btnConfirm.setOnClickListener(onClickListener);
	}
	
	public void setBtnCancelClickListener(View.OnClickListener onClickListener) {
		btnCancel.setOnClickListener(onClickListener);
	}

}
