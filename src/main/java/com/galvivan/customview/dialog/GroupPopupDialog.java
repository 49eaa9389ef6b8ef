package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class GroupPopupDialog extends Dialog {

	private TextView tvAddFriend;
	private TextView tvCreate;

	public GroupPopupDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set and views are found only when onCreate runs, which happens on the
		// first show().
		setContentView(R.layout.dialog_group_list);
		initView();
	}

	private void initView() {
		tvAddFriend = (TextView) findViewById(R.id.tv_dialog_group_addFriend);
		tvCreate = (TextView) findViewById(R.id.tv_dialog_group_create);
	}

	/**
	 * Call these setters only after show(). Before that tvAddFriend and tvCreate are null, and the
	 * call throws NullPointerException.
	 */
	public void setOnAddClickListener(View.OnClickListener listener) {
		tvAddFriend.setOnClickListener(listener);
	}

	public void setOnCreateClickListener(View.OnClickListener listener) {
		tvCreate.setOnClickListener(listener);
	}

}
