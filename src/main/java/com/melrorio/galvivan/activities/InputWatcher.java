package com.melrorio.galvivan.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the feedback text of Settings_ProblemReactionActivity: the submit button shows as
 * active (selected) while there is text to send.
 */
class InputWatcher implements TextWatcher {

    private final Settings_ProblemReactionActivity activity;

    InputWatcher(Settings_ProblemReactionActivity activity) {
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
        activity.submitButton.setSelected(s.length() > 0);
    }
}
