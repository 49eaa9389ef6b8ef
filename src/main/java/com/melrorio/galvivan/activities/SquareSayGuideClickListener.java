/*
 * Dismisses only the dialog passed in at construction. Nothing else on the activity changes on the
 * tap.
 */
package com.melrorio.galvivan.activities;

import android.app.Dialog;
import android.view.View;

/**
 * A tap on SquareSayActivity's first-use guide closes it.
 */
class SquareSayGuideClickListener implements View.OnClickListener {
	private SquareSayActivity activity;
	private Dialog dialog;

	SquareSayGuideClickListener(SquareSayActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
