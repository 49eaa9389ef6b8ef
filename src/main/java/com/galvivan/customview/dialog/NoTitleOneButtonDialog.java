/*
 * Shows a message and one confirm button, which runs an optional callback and then dismisses the
 * dialog. Only the one-argument constructor builds the view. show(String) sets the message and
 * then shows.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class NoTitleOneButtonDialog extends Dialog {

	private TextView tvMessage;
	private Button btnConfirm;
	private Context context;
	private OnClickListener impl;
	public NoTitleOneButtonDialog(Context context) {
		this(context, R.style.dialog_public_style);
		// The context is kept for setButtonColor, which resolves colour resource ids through it.
		this.context = context;
		initDialog();
	}

	public NoTitleOneButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_notitle_one_button, null);
		tvMessage = view.findViewById(R.id.tv_dialogmessage);
		btnConfirm = view.findViewById(R.id.btn_dialogconfirm);
		setContentView(view);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onClick();
				}
				NoTitleOneButtonDialog.this.dismiss();
			}
		});
	}

	
	/**
	 * 设置确认按钮的文字颜色
	 * @param color
	 */
	public void setButtonColor(int color){
		btnConfirm.setTextColor(context.getResources().getColor(color));
	}
	
	/**
	 * 设置确认按钮的文字
	 * @param str
	 */
	public void setButtonText(String str){
		btnConfirm.setText(str);
	}
	
	/**
	 * 设置确认按钮的点击回调
	 * @param impl
	 */
	public void OnClickListener(OnClickListener impl){
		// Stores the callback that the confirm button runs before dismissing. With null, the
		// button only dismisses.
		this.impl=impl;
	}

	
	public interface OnClickListener{
		public void onClick();
	}

	
	public void show(String msg){
		tvMessage.setText(msg);
		show();
	}
}
