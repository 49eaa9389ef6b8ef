package com.melrorio.galvivan.activities;

import android.view.View;

import com.galvivan.customview.dialog.ConfirmDialog;

/**
 * A retry tap. On the letter list's network error view it shows loading and loads the letters
 * again; on AudioPublishActivity's failure dialog it closes the dialog and submits again, to the
 * square when the voice is for one.
 */
class RetryClickListener implements View.OnClickListener {
    private PrivateLetterListActivity letterActivity;
    private AudioPublishActivity publishActivity;
    private ConfirmDialog dialog;

    RetryClickListener(PrivateLetterListActivity activity) {
        this.letterActivity = activity;
    }

    RetryClickListener(AudioPublishActivity activity, ConfirmDialog dialog) {
        this.publishActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (letterActivity != null) {
            letterActivity.showLoading();
            letterActivity.loadLetters();
        } else {
            dialog.dismiss();
            if (publishActivity.square != null) {
                publishActivity.submitToSquare();
            } else {
                publishActivity.submitAudio();
            }
        }
    }
}
