/*
 * Offers two tappable text entries in a dialog whose layout is set in onCreate rather than in the
 * constructor, so its views exist only from the first show(). Each click handler is kept in a
 * field as well as on its view. That lets initView and the setters attach it, whichever of them
 * runs second.
 */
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
	private View.OnClickListener addClickListener;
	private View.OnClickListener createClickListener;

	public GroupPopupDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initView, because findViewById searches the content that
		// was just set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_group_list);
		initView();
	}

	private void initView() {
		tvAddFriend = findViewById(R.id.tv_dialog_group_addFriend);
		tvCreate = findViewById(R.id.tv_dialog_group_create);
		if (addClickListener != null) {
			tvAddFriend.setOnClickListener(addClickListener);
		}
		if (createClickListener != null) {
			tvCreate.setOnClickListener(createClickListener);
		}
	}

	/**
	 * These setters may be called before or after show(). A listener set before show() is kept
	 * and applied once tvAddFriend and tvCreate are found.
	 */
	public void setOnAddClickListener(View.OnClickListener listener) {
		addClickListener = listener;
		// This view is null until onCreate has run; before that, only the field is set.
		if (tvAddFriend != null) {
			tvAddFriend.setOnClickListener(listener);
		}
	}

	public void setOnCreateClickListener(View.OnClickListener listener) {
		createClickListener = listener;
		if (tvCreate != null) {
			tvCreate.setOnClickListener(listener);
		}
	}

}
