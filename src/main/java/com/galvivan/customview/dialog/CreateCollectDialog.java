/*
 * Builds a dialog with a title, a text field for a name, and confirm and cancel buttons, placed
 * near the top of the screen. Each constructor reaches setCustomView once. Callers then use the
 * setters to fill the title, hint, text and cursor, and to attach button handlers and text
 * watchers, or take the field itself through getEditText. Neither button gets a listener here, so
 * closing the dialog is left to the handlers passed in.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.library.utils.ScreenUtil;

/**
 * @说明 收藏夹对话框
 */
public class CreateCollectDialog extends Dialog {
	private TextView mTvTitle;
	private EditText mEtCollectName;
	private Button mBtnConfirm;
	private Button mBtnCancel;

	public CreateCollectDialog(Context context) {
		this(context, R.style.dialog_public_style);
	}

	public CreateCollectDialog(Context context, int theme) {
		super(context, theme);
		setCustomView();
	}

	protected CreateCollectDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setCustomView();
	}

	/**
	 * @说明 设置自定义视图
	 */
	public void setCustomView() {
		View view = getLayoutInflater().inflate(R.layout.dialog_create_collect,
				null);
		mTvTitle = view.findViewById(R.id.tv_title);
		mEtCollectName = view.findViewById(R.id.tv_collect_name);
		mBtnCancel = view.findViewById(R.id.btn_cancel);
		mBtnConfirm = view.findViewById(R.id.btn_confirm);

		Window dialogWindow = getWindow();
		// With gravity TOP, lp.y counts down from the top edge rather than from the centre, so the
		// dialog sits 172dp, converted to pixels, below the top.
		dialogWindow.setGravity(Gravity.TOP);
		// 获取窗口属性
		WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		lp.y = ScreenUtil.dpToPxInt(getContext(), 172); // 新位置y坐标
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		super.setContentView(view);
	}

	/**
	 * @说明 获取输入框
	 * @return 收藏夹名称输入框
	 */
	public EditText getEditText() {
		return mEtCollectName;
	}

	/**
	 * @说明 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	/**
	 * @说明 设置收藏夹名称输入框的提示文字
	 * @param msg
	 */
	public void setEditTextHint(String msg) {
		mEtCollectName.setHint(msg);
	}

	/**
	 * @说明 设置收藏夹名称输入框的文字内容
	 * @param msg
	 */
	public void setEditTextText(String msg) {
		mEtCollectName.setText(msg);
	}

	/**
	 * @说明 设置收藏夹名称输入框的光标位置
	 * @param pos
	 */
	public void setEditTextCursor(int pos) {
		// The position must lie from 0 to the current text length. EditText.setSelection throws
		// IndexOutOfBoundsException for a value outside that range.
		mEtCollectName.setSelection(pos);
	}

	/**
	 * @说明 设置收藏夹确认按钮点击效果
	 * @param listener
	 */
	public void setBtnConfirmClickListener(View.OnClickListener listener) {
		mBtnConfirm.setOnClickListener(listener);
	}

	/**
	 * @说明 设置收藏夹取消按钮点击效果
	 * @param listener
	 */
	public void setBtnCancelClickListener(View.OnClickListener listener) {
		mBtnCancel.setOnClickListener(listener);
	}

	/**
	 * @说明 设置收藏夹文字变化监听
	 * @param watcher
	 */
	public void setTextChangedListener(TextWatcher watcher) {
		// Watchers are added, not replaced: calling this twice leaves both watchers receiving
		// every change.
		mEtCollectName.addTextChangedListener(watcher);
	}

}
