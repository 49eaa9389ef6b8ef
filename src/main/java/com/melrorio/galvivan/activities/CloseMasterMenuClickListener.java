/*
 * Dismisses the founder menu through the activity's shared dialog field when its close button is
 * tapped; the list itself is left unchanged.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Close button of CircleMemberShowActivity's founder menu.
 */
class CloseMasterMenuClickListener implements View.OnClickListener {

	private final CircleMemberShowActivity activity;

	CloseMasterMenuClickListener(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
