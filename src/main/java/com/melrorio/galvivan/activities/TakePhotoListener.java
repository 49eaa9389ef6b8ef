package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * "Take photo" button of the photo dialog of CircleFoundNewActivity and of
 * AlbumAddAndEditActivity: the camera writes to a new camera path of the screen, which gets the
 * result under its camera request code (2).
 */
class TakePhotoListener implements View.OnClickListener {

	private CircleFoundNewActivity circleActivity;
	private AlbumAddAndEditActivity albumActivity;

	TakePhotoListener(CircleFoundNewActivity activity) {
		this.circleActivity = activity;
	}

	TakePhotoListener(AlbumAddAndEditActivity activity) {
		this.albumActivity = activity;
	}

	@Override
	public void onClick(View v) {
		if (circleActivity != null) {
			circleActivity.photoDialog.dismiss();
			circleActivity.cameraPath = circleActivity.photoHelper.generateTempImagePath();
			takePhoto(circleActivity, circleActivity.cameraPath, circleActivity.REQUEST_CAMERA);
		} else {
			albumActivity.photoDialog.dismiss();
			albumActivity.cameraImagePath = albumActivity.imageManager.generateTempImagePath();
			// AlbumAddAndEditActivity.ACTION_TAKE_PHOTO
			takePhoto(albumActivity, albumActivity.cameraImagePath, 2);
		}
	}

	private void takePhoto(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
	}
}
