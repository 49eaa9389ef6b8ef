/*
 * Updates the counter label after every edit with the current character count over a fixed 50; for
 * example, 12 characters show "12/50". The watcher itself does not limit the text.
 */
package com.galvivan.activities.register;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the signature's length out of 50 while it is typed.
 */
class RegisterThirdSignTextWatcher implements TextWatcher {

    private final RegisterActivity_Third activity;

    RegisterThirdSignTextWatcher(RegisterActivity_Third activity) {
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
        activity.signCountText.setText(s.length() + "/50");
    }
}
