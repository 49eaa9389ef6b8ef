/*
 * Confirm button of the dismiss prompt: it closes the confirm dialog first, then has the activity
 * process the circle in the background.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

import com.galvivan.customview.dialog.ConfirmDialog;

/**
 * Confirms dismissing the circle of CircleMessageEditActivity.
 */
class DismissCircleListener implements View.OnClickListener {

	private final CircleMessageEditActivity activity;
	/**
	 * The prompt this button belongs to, dismissed before the work starts.
	 */
	private final ConfirmDialog dialog;

	DismissCircleListener(CircleMessageEditActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.processCircleInBackground();
	}
}
