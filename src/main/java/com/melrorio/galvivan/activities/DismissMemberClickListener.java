package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * "Remove members" of CircleMemberShowActivity's founder menu: switches the list to manage mode.
 */
class DismissMemberClickListener implements View.OnClickListener {

	private final CircleMemberShowActivity activity;

	DismissMemberClickListener(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.moreButton.setVisibility(View.GONE);
		activity.managerButton.setVisibility(View.VISIBLE);
		activity.adapter.setMode(1);
		activity.adapter.notifyDataSetChanged();
	}
}
