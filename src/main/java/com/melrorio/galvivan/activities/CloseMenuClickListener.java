/*
 * Dismisses the member menu through the same activity dialog field that the founder menu's close
 * button uses; nothing else changes.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Close button of CircleMemberShowActivity's member menu.
 */
class CloseMenuClickListener implements View.OnClickListener {

	private final CircleMemberShowActivity activity;

	CloseMenuClickListener(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
