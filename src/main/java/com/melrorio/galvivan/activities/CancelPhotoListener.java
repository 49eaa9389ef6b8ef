package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The cover picker's cancel button closes the picker.
 */
class CancelPhotoListener implements View.OnClickListener {
    private AlbumAddAndEditActivity activity;

    CancelPhotoListener(AlbumAddAndEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
    }
}
