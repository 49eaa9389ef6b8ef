/*
 * Cancel button of the new-circle screen's photo dialog: only dismisses the dialog.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Cancel button of CircleFoundNewActivity's photo dialog.
 */
class PhotoDialogCancelListener implements View.OnClickListener {

	private final CircleFoundNewActivity activity;

	PhotoDialogCancelListener(CircleFoundNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoDialog.dismiss();
	}
}
