package com.galvivan.activities.register;

import android.app.Activity;
import android.view.View;

/**
 * Back button of the agreement page: closes the page.
 */
class RegisterAgreementBackClickListener implements View.OnClickListener {
    private final Activity activity;

    RegisterAgreementBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
