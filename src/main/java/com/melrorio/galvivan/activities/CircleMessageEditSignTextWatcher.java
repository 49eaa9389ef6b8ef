/*
 * Watcher on the circle sign field that writes length/140 into signCountView after each change,
 * for example 12/140 for twelve characters.
 */
package com.melrorio.galvivan.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the length of CircleMessageEditActivity's circle sign out of 140.
 */
class CircleMessageEditSignTextWatcher implements TextWatcher {

	private final CircleMessageEditActivity activity;

	CircleMessageEditSignTextWatcher(CircleMessageEditActivity activity) {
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
		// The length counts UTF-16 units, so a character outside the basic plane adds 2.
		activity.signCountView.setText(s.length() + "/140");
	}
}
