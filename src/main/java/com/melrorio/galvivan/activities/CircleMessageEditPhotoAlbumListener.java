/*
 * Gallery button of the photo dialog: it closes the dialog and opens the system picker for
 * external images, whose result returns to the activity under albumRequestCode.
 */
package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * "Photo album" button of CircleMessageEditActivity's photo dialog: picks a picture from the gallery.
 */
class CircleMessageEditPhotoAlbumListener implements View.OnClickListener {

	private final CircleMessageEditActivity activity;

	CircleMessageEditPhotoAlbumListener(CircleMessageEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the picker starts, so it is not showing when the activity
		// comes back.
		activity.photoDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, activity.albumRequestCode);
	}
}
