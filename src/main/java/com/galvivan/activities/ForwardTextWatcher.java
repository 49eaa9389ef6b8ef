/*
 * After each edit, commentCountView shows the full length of the text in UTF-16 chars, so an emoji
 * made of a surrogate pair counts as 2. Only afterTextChanged does any work.
 */
package com.galvivan.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters the forward comment holds.
 */
class ForwardTextWatcher implements TextWatcher {
    private final PlayAudio_AudioForwardPublishActivity activity;

    ForwardTextWatcher(PlayAudio_AudioForwardPublishActivity activity) {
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
        activity.commentCountView.setText(String.valueOf(s.length()));
    }
}
