package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * The cover picker's gallery button: picks an existing picture, which comes back under
 * ACTION_PICK_IMAGE.
 */
class PickPhotoListener implements View.OnClickListener {
    private AlbumAddAndEditActivity activity;

    PickPhotoListener(AlbumAddAndEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, activity.ACTION_PICK_IMAGE);
    }
}
