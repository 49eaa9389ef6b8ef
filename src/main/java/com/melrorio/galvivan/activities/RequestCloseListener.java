/*
 * Only dismisses the join request dialog; no request is sent and joinText is left as it was.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Close button of CircleVisitorDetailsActivity's join request dialog.
 */
class RequestCloseListener implements View.OnClickListener {

	private final CircleVisitorDetailsActivity activity;

	RequestCloseListener(CircleVisitorDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestDialog.dismiss();
	}
}
