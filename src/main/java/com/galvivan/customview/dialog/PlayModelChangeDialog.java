/*
 * Shows a single line of text in an inflated layout, styled with the RegisterDialog theme unless a
 * theme is passed. Callers change the text through setDesc at any point after construction.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class PlayModelChangeDialog extends Dialog {

	private TextView tvDesc;
	private View view;

	public PlayModelChangeDialog(Context context) {
		super(context, R.style.RegisterDialog);
		// Both constructors inflate the layout, so setDesc works whichever one built the dialog.
		init(context);
	}

	private void init(Context context) {
		this.view = View.inflate(context, R.layout.dialog_playmodelchange, null);
		tvDesc = view.findViewById(R.id.tv_playmodelchange_model);
		setContentView(view);
	}
	
	public void setDesc(String desc) {
		tvDesc.setText(desc);
	}

	public PlayModelChangeDialog(Context context, int theme) {
		super(context, theme);
		init(context);
		
	}


}
