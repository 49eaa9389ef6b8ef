/*
 * Applies an edit to one topic of the publish screen's topic list, then redraws the topic views
 * and closes the edit dialog.
 */
package com.melrorio.galvivan.activities;

import android.view.View;
import android.widget.EditText;

/**
 * Replaces the topic at index with the typed text; an empty text removes that topic.
 */
class ConfirmEditTopicListener implements View.OnClickListener {

    private final AudioPublishActivity activity;
    private final EditText topicInputText;
    /**
     * Position in activity.topics chosen when the dialog opened; the list must still hold an entry
     * there when the button is tapped.
     */
    private final int index;

    ConfirmEditTopicListener(AudioPublishActivity activity, EditText topicInputText, int index) {
        this.activity = activity;
        this.topicInputText = topicInputText;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a text of only spaces counts as empty and removes the topic, which shifts
        // every later topic down by one.
        String name = topicInputText.getText().toString().trim();
        if (name.length() > 0) {
            activity.topics.set(index, name);
        } else {
            activity.topics.remove(index);
        }
        // Redrawn before the dialog closes, so the screen already shows the changed list.
        activity.refreshTopicViews();
        activity.editTopicDialog.dismiss();
    }
}
