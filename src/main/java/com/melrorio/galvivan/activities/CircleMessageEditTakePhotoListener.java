/*
 * Camera button of the photo dialog: it closes the dialog, gets a temp path from photoHelper and
 * starts the camera with that file as its output. The photo is then read from cameraPhotoPath when
 * cameraRequestCode comes back.
 */
package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * "Take photo" button of CircleMessageEditActivity's photo dialog: the camera writes to a new
 * cameraPhotoPath.
 */
class CircleMessageEditTakePhotoListener implements View.OnClickListener {

	private final CircleMessageEditActivity activity;

	CircleMessageEditTakePhotoListener(CircleMessageEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoDialog.dismiss();
		// Stored on the activity before the camera starts, because with EXTRA_OUTPUT the camera
		// writes to this file and its result need not carry the location.
		activity.cameraPhotoPath = activity.photoHelper.generateTempImagePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.cameraPhotoPath)));
		activity.startActivityForResult(intent, activity.cameraRequestCode);
	}
}
