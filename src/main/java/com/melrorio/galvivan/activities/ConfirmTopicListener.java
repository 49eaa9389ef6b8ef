package com.melrorio.galvivan.activities;

import android.view.View;
import android.widget.EditText;

/**
 * Takes the typed text as the topics of the publish screen: up to three names, separated by
 * commas, replace the ones shown; an empty text leaves them as they are.
 */
class ConfirmTopicListener implements View.OnClickListener {

    private final AudioPublishActivity activity;
    private final EditText topicInputText;

    ConfirmTopicListener(AudioPublishActivity activity, EditText topicInputText) {
        this.activity = activity;
        this.topicInputText = topicInputText;
    }

    @Override
    public void onClick(View v) {
        String text = topicInputText.getText().toString().trim();
        if (text.length() > 0) {
            activity.topics.clear();
            for (String name : text.split("[,，]")) {
                if (name.trim().length() > 0 && activity.topics.size() < 3) {
                    activity.topics.add(name.trim());
                }
            }
            activity.selectedTopicText = text;
            activity.refreshTopicViews();
        }
        activity.editTopicDialog.dismiss();
    }
}
