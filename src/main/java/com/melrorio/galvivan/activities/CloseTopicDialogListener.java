package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Closes the add-topic dialog of the publish screen without changing the topics.
 */
class CloseTopicDialogListener implements View.OnClickListener {

    private final AudioPublishActivity activity;

    CloseTopicDialogListener(AudioPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editTopicDialog.dismiss();
    }
}
