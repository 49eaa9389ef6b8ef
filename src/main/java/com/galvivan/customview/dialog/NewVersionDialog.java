/*
 * Presents a title, an update description, a start button and a close image in a dialog that a tap
 * outside it cannot close. setCustomView inflates the layout from the theme constructor, which the
 * other constructors go through. The close image dismisses the dialog. The start button acts only
 * through the listener set with setStartUpdateOnClick.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.util.StringTools;

/**
 * 新版本提示对话框,带有标题、更新说明、开始更新按钮和关闭按钮
 * 
 */
public class NewVersionDialog extends Dialog {

	private ImageView iv_cancelUpdate;
	private Button btn_startUpdate;
	private TextView tv_updateTitle;
	private TextView tv_updateMessage;

	public NewVersionDialog(Context context) {
		this(context, R.style.dialog_public_style);
		setCustomView();

	}

	/**
	 * With cancelable false, the back key cannot close the dialog either, which leaves the close
	 * image as the built-in way to dismiss it.
	 */
	public NewVersionDialog(Context context, boolean cancelable) {
		this(context, R.style.dialog_public_style);
		setCancelable(cancelable);

	}

	protected NewVersionDialog(Context context, int theme) {
		super(context, theme);
		setCustomView();

	}

	public void setCustomView() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_newversionmessage, null);
		iv_cancelUpdate = view.findViewById(R.id.iv_cancelUpdate);
		btn_startUpdate = view.findViewById(R.id.btn_startUpdate);
		tv_updateTitle = view.findViewById(R.id.tv_updateTitle);
		tv_updateMessage = view.findViewById(R.id.tv_updateMessage);
		iv_cancelUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewVersionDialog.this.dismiss();
			}
		});

		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(false);
		super.setContentView(view);
	}

	public void setTitle(String msg) {
		tv_updateTitle.setText(msg);
	}

	public void setMessage(String msg) {
		// A null message is ignored and the previous text stays.
		if (msg != null) {
			tv_updateMessage.setText(StringTools.ToDBC(msg));
		}
	}

	public void setStartUpdateOnClick(View.OnClickListener onClickListener) {
		btn_startUpdate.setOnClickListener(onClickListener);
	}

}
