package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.view.View;

/**
 * "Add friends" of CircleMemberShowActivity's member menu: opens the invitation list of the circle.
 */
class AddFriendClickListener implements View.OnClickListener {

	private final CircleMemberShowActivity activity;

	AddFriendClickListener(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		Intent intent = new Intent(activity, CircleInviteUserActivity.class);
		intent.putExtra("circle", activity.circle);
		activity.startActivityForResult(intent, activity.requestCodeAdd);
	}
}
