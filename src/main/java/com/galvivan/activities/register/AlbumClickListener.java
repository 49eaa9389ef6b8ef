package com.galvivan.activities.register;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the gallery to pick the new avatar; the picture comes back under requestAlbum.
 */
class AlbumClickListener implements View.OnClickListener {

    private final RegisterActivity_Third activity;

    AlbumClickListener(RegisterActivity_Third activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1); // requestAlbum
    }
}
