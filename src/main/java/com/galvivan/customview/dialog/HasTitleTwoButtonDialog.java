/*
 * Shows a title, a message and two buttons in a dialog that initDialog builds from a layout in
 * every constructor. Each button first runs the optional callback stored for it and then dismisses
 * the dialog, so callers supply plain callbacks rather than view listeners. show(String) is the
 * only method here that sets the message.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class HasTitleTwoButtonDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessage;
	private Button btnCancel;
	private Button btnConfirm;
	private Context context;
	private OnClickRightListener impl;
	private OnClickCancelListener cancelImpl;

	public HasTitleTwoButtonDialog(Context context) {
		this(context, R.style.dialog_public_style);
	}

	public HasTitleTwoButtonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initDialog();
	}

	private void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_hastitle_two_button, null);
		tvTitle = view.findViewById(R.id.tv_dialogtitle);
		tvMessage = view.findViewById(R.id.tv_dialogmessage);
		btnCancel = view.findViewById(R.id.btn_dialogcancel);
		btnConfirm = view.findViewById(R.id.btn_dialogconfirm);
		setContentView(view);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss(), so it acts while the dialog is still
				// showing. If no callback is set, the button just closes the dialog.
				if(cancelImpl!=null){
					cancelImpl.onClickCancel();
				}
				HasTitleTwoButtonDialog.this.dismiss();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onClickRight();
				}
				HasTitleTwoButtonDialog.this.dismiss();
			}
		});
	}
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	public void setButtonColor(int colorLeft,int colorRight){
		// Both arguments are colour resource ids, resolved through the stored context's resources,
		// not raw colour values.
		btnCancel.setTextColor(context.getResources().getColor(colorLeft));
		btnConfirm.setTextColor(context.getResources().getColor(colorRight));
	}
	
	public void setButtonText(String left,String right){
		btnCancel.setText(left);
		btnConfirm.setText(right);
		
	}
	public void setOnClickRight(OnClickRightListener impl){
		this.impl=impl;
	}
	
	public void setOnClickCancel(OnClickCancelListener impl){
		this.cancelImpl=impl;
	}

	public interface OnClickRightListener{
		public void onClickRight();
	}
	
	public interface OnClickCancelListener{
		public void onClickCancel();
	}
	
	/**
	 * Sets the message text first and then shows, so the message is in place when the dialog
	 * appears.
	 */
	public void show(String msg){
		tvMessage.setText(msg);
		show();
	}
}
