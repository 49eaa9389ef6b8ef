/*
 * Cancel button of the message edit screen's photo dialog: only dismisses the dialog.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Cancel button of CircleMessageEditActivity's photo dialog.
 */
class PhotoCancelListener implements View.OnClickListener {

	private final CircleMessageEditActivity activity;

	PhotoCancelListener(CircleMessageEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoDialog.dismiss();
	}
}
