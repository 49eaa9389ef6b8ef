/*
 * Updates the circle sign counter after every edit; only afterTextChanged acts, reading the text's
 * full length once the change has been applied, and the other two callbacks are left empty.
 */
package com.melrorio.galvivan.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the length of CircleFoundNewActivity's circle sign out of 140.
 */
class SignTextWatcher implements TextWatcher {

	private final CircleFoundNewActivity activity;

	SignTextWatcher(CircleFoundNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The count is the whole text's length, not the size of the edit, so pasting five
		// characters into "hello" shows "10/140".
		activity.signCountView.setText(s.length() + "/140");
	}
}
