package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Closes the change-topic dialog of the publish screen without changing the topic.
 */
class CloseEditTopicListener implements View.OnClickListener {

    private final AudioPublishActivity activity;

    CloseEditTopicListener(AudioPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editTopicDialog.dismiss();
    }
}
