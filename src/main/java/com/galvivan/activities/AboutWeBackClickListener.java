package com.galvivan.activities;

import android.app.Activity;
import android.view.View;

/**
 * Back button of the about page: closes the page.
 */
class AboutWeBackClickListener implements View.OnClickListener {
    private final Activity activity;

    AboutWeBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
