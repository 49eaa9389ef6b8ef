package com.galvivan.activities.register;

import android.app.Activity;
import android.view.View;

/**
 * Back button of the agreement page: closes the page.
 */
class BackClickListener3 implements View.OnClickListener {
    private final Activity activity;

    BackClickListener3(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
