package com.galvivan.activities.register;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the repeated password: the finish button is enabled only while it holds text.
 */
class RepasswordTextWatcher implements TextWatcher {
    private final RegisterActivity_Two activity;

    RepasswordTextWatcher(RegisterActivity_Two activity) {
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
        activity.finishButton.setEnabled(s.length() > 0);
    }
}
