package com.melrorio.galvivan.activities;

import android.view.View;
import android.widget.TextView;

/**
 * A tap on a preset tag removes it from the tag container.
 */
class RemoveTagListener implements View.OnClickListener {
    private MyTypesActivity activity;
    private TextView tagView;

    RemoveTagListener(MyTypesActivity activity, TextView tagView) {
        this.activity = activity;
        this.tagView = tagView;
    }

    @Override
    public void onClick(View v) {
        activity.tagContainer.removeView(tagView);
    }
}
