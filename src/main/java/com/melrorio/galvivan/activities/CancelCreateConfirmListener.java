package com.melrorio.galvivan.activities;

import android.view.View;

import com.galvivan.customview.dialog.ConfirmDialog;

/**
 * Confirms leaving CircleFoundNewActivity: the chosen pictures are deleted and the screen closes.
 */
class CancelCreateConfirmListener implements View.OnClickListener {

	private final CircleFoundNewActivity activity;
	private final ConfirmDialog dialog;

	CancelCreateConfirmListener(CircleFoundNewActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.deleteTempFiles();
		activity.finish();
	}
}
