/*
 * Shows a centered wait dialog with a message, starting from a loading text that setDiaLogMessage
 * can replace. Every constructor ends in setCustomView, which also decides whether a touch outside
 * the dialog cancels it.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * <p>
 * Title:操作提示
 * </p>
 */
public class ActionWaitDialog extends Dialog {
	
	private TextView tvMsg;
	private Context context;

	public ActionWaitDialog(Context context) {
		this(context, R.style.customProgressDialog);
		this.context = context;
		setCustomView(true);
	}
	
	public ActionWaitDialog(Context context,boolean viewManager) {
		this(context, R.style.customProgressDialog);
		this.context = context;
		// The chained constructor has already built the view with outside-touch cancel on; this
		// second call rebuilds it and lets viewManager decide that flag.
		setCustomView(viewManager);
	}

	public ActionWaitDialog(Context context,boolean viewManager,
			OnCancelListener cancelListener) {
		super(context, R.style.customProgressDialog);
		setOnCancelListener(cancelListener);
		this.context = context;
		setCustomView(viewManager);
	}
	
	protected ActionWaitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		 setCustomView(true);
	}
	
	/**
	 * 设置对话框布局
	 *
	 * @param viewManager 点击窗口外是否可取消
	 */
	public void setCustomView(boolean viewManager){
		final View view = getLayoutInflater().inflate(R.layout.dialog_customprogress,null);
		// The view is set here with full-size params and again at the end through
		// super.setContentView; the text view is looked up only after this, since the dialog's
		// findViewById searches its window content.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		getWindow().getAttributes().gravity = Gravity.CENTER;
		tvMsg = findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText("正在加载中");
		this.setCanceledOnTouchOutside(viewManager);
		super.setContentView(view);
	}
	
	/**
	 * 设置文本
	 */
	public void setDiaLogMessage(String msg) {
		// Null or empty text is ignored, so the previous message stays.
		if(msg != null && msg.length() > 0) {
			tvMsg.setText(msg);
		}
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}

}
