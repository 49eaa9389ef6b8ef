/*
 * Shows a progress bar with a percentage label and two buttons whose click handling is supplied
 * entirely by the caller. setCustomView inflates the layout and keeps the widgets, and setProgress
 * updates the bar and label together. The window ignores outside touches, so only the caller's
 * handlers or the back key close it.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class UpdateVersionProgressDialog extends Dialog  {

	private ProgressBar pr_update;
	private Button btn_cancelUpdate;
	private Button btn_backgroundUpdate;
	private TextView tv_updateProgress;
	
	public UpdateVersionProgressDialog(Context context) {
		this(context, R.style.dialog_public_style);
		setCustomView();
	}
	
	/**
	 * Goes through the themed constructor, so the view exists before cancelability is set; passing
	 * false also stops the back key from closing it.
	 */
	public UpdateVersionProgressDialog(Context context, boolean cancelable) {
		this(context, R.style.dialog_public_style);
		setCancelable(cancelable);
	}
	
	protected UpdateVersionProgressDialog(Context context, int theme) {
		super(context, theme);
		setCustomView();
	}
	
	/**
	 * 自定义视图
	 */
	public void setCustomView(){
		
		View view = getLayoutInflater().inflate(R.layout.dialog_apkdownload, null);
		
		pr_update = view.findViewById(R.id.pr_update);
		btn_cancelUpdate = view.findViewById(R.id.btn_cancelUpdate);
		btn_backgroundUpdate = view.findViewById(R.id.btn_backgroundUpdate);
		tv_updateProgress = view.findViewById(R.id.tv_updateProgress);
		
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = getWindow();
		// With the window focusable, this flag makes it act as if it needs no soft keyboard, so it
		// is layered and placed independently of any open input method.
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(false);
		
		super.setContentView(view);
	}
	
	/**
	 * 进度设置
	 * @param progress
	 */
	public void setProgress(int progress){
		// Negative values are ignored, leaving the bar and label unchanged; e.g. 42 sets the bar
		// to 42 and the label to "42%". Values above the bar's maximum are not checked here.
		if(progress >= 0){
			pr_update.setProgress(progress);
			tv_updateProgress.setText(progress + "%");
		}
	}
	
	/**
	 * 设置取消更新按钮点击事件
	 * @param onClickListener
	 */
	public void setCancelUpdate(View.OnClickListener onClickListener){
		btn_cancelUpdate.setOnClickListener(onClickListener);
	}
	/**
	 * 设置后台更新按钮点击事件
	 * @param onClickListener
	 */
	public void setbackgroundUpdateOnClick(View.OnClickListener onClickListener){
		btn_backgroundUpdate.setOnClickListener(onClickListener);
	}	
}
