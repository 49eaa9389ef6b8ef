/*
 * Closes the member menu dialog first, then hands off to the activity's processRequest.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * "Quit circle" of CircleMemberShowActivity's member menu.
 */
class QuitCircleClickListener implements View.OnClickListener {

	private final CircleMemberShowActivity activity;

	QuitCircleClickListener(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.processRequest();
	}
}
