package com.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Confirm button of the "cancel finding the password?" dialog: closes the dialog and the page.
 */
class CancelDialogListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    CancelDialogListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
