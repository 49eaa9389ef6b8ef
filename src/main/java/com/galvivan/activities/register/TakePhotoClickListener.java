package com.galvivan.activities.register;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Opens the camera to take the new avatar into a new file at cameraPhotoPath; the result comes
 * back under requestCamera.
 */
class TakePhotoClickListener implements View.OnClickListener {

    private final RegisterActivity_Third activity;

    TakePhotoClickListener(RegisterActivity_Third activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
        activity.cameraPhotoPath = activity.userInfoHelper.generateTempImagePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.cameraPhotoPath)));
        activity.startActivityForResult(intent, 2); // requestCamera
    }
}
