/*
 * Shows a message above a cancel button and a confirm button; each runs its optional callback and
 * then dismisses the dialog. Only the one-argument constructor builds the view, and show(String)
 * fills the message before showing. The confirm callback's type is OnClickLeftListener, attached
 * through setOnClikeRight. NoCancel hides the cancel button.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class NoTitleTwoButtonDialog extends Dialog {

	private TextView tvMessage;
	private Button btnCancel;
	private Button btnConfirm;
	private Context context;
	private OnClickLeftListener impl;
	private OnClickCancelListener cancelImpl;

	public NoTitleTwoButtonDialog(Context context) {
		this(context, R.style.dialog_public_style);
		this.context = context;
		initDialog();
	}

	public NoTitleTwoButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_notitle_two_button, null);
		tvMessage = view.findViewById(R.id.tv_dialogmessage);
		btnCancel = view.findViewById(R.id.btn_dialogcancel);
		btnConfirm = view.findViewById(R.id.btn_dialogconfirm);
		setContentView(view);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs first, so it acts before the dialog goes away. If none is set,
				// the button just dismisses.
				if (cancelImpl != null) {
					cancelImpl.onClikeCancel();
				}
				NoTitleTwoButtonDialog.this.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onClikeRight();
				}
				NoTitleTwoButtonDialog.this.dismiss();
			}
		});
	}

	/**
	 * 取消按钮不显示
	 */
	public void NoCancel(){
		// GONE takes the button out of the layout entirely, so it leaves no empty space as
		// INVISIBLE would.
		btnCancel.setVisibility(Button.GONE);
	}
	/**
	 * 
	 * @param colorLeft
	 * @param colorRight
	 */
	public void setButtonColor(int colorLeft, int colorRight) {
		// The arguments are colour resource ids resolved through the stored context: the left one
		// for cancel and the right one for confirm.
		btnCancel.setTextColor(context.getResources().getColor(colorLeft));
		btnConfirm.setTextColor(context.getResources().getColor(colorRight));
	}

	/**
	 * 
	 * @param left
	 * @param right
	 */
	public void setButtonText(String left, String right) {
		btnCancel.setText(left);
		btnConfirm.setText(right);
	}

	/**
	 * right
	 * @param impl
	 */
	public void setOnClikeRight(OnClickLeftListener impl) {
		this.impl = impl;
	}

	/**
	 * cancel
	 * @param impl
	 */
	public void setOnClikeCancel(OnClickCancelListener impl) {
		this.cancelImpl = impl;
	}

	public interface OnClickLeftListener {
		public void onClikeRight();
	}

	public interface OnClickCancelListener {
		public void onClikeCancel();
	}

	public void show(String msg) {
		tvMessage.setText(msg);
		show();
	}
}
