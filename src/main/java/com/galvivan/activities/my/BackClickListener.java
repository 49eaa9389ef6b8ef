package com.galvivan.activities.my;

import android.app.Activity;
import android.view.View;

/**
 * Back button of the download manager: closes the page.
 */
class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
