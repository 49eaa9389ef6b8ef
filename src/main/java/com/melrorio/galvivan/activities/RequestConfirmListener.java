package com.melrorio.galvivan.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Send button of CircleVisitorDetailsActivity's join request dialog: the typed message (or the
 * default one) goes with the request.
 */
class RequestConfirmListener implements View.OnClickListener {

	private final CircleVisitorDetailsActivity activity;
	private final EditText messageEdit;

	RequestConfirmListener(CircleVisitorDetailsActivity activity, EditText messageEdit) {
		this.activity = activity;
		this.messageEdit = messageEdit;
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(messageEdit.getText())) {
			activity.joinText = messageEdit.getText().toString();
		}
		activity.requestDialog.dismiss();
		activity.requestJoinInBackground();
	}
}
