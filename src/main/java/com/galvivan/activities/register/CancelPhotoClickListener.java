package com.galvivan.activities.register;

import android.view.View;

/**
 * Closes the avatar dialog of the profile step without choosing a picture.
 */
class CancelPhotoClickListener implements View.OnClickListener {

    private final RegisterActivity_Third activity;

    CancelPhotoClickListener(RegisterActivity_Third activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
    }
}
