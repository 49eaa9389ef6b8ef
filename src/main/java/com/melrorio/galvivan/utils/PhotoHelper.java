package com.melrorio.galvivan.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.galvivan.util.PhotoSelector;

/**
 * Crops pictures for the older screens and gives the paths the crops are written to, as the
 * program's PhotoSelector does it; the crop result comes back to the activity's
 * onActivityResult under the given request code.
 */
public class PhotoHelper {

	private final PhotoSelector selector;

	public PhotoHelper(Activity activity) {
		selector = new PhotoSelector(activity);
	}

	/** A new path for a cropped picture; its folder exists. */
	public String getHeadPhotoPath() {
		return selector.createImagePath();
	}

	public String getTempPhotoPath() {
		return selector.createImagePath();
	}

	public String generateTempImagePath() {
		return selector.createImagePath();
	}

	/**
	 * Crops the picture at uri to aspectX:aspectY and outputX by outputY pixels, scaled when
	 * scale is true, into a JPEG at outputPath.
	 */
	public void cropImage(Uri uri, int requestCode, int aspectX, int aspectY, int outputX, int outputY,
			boolean scale, String outputPath) {
		selector.crop(uri, requestCode, aspectX, aspectY, outputX, outputY, scale, outputPath);
	}

	public void cropPhoto(Uri uri, int requestCode, int aspectX, int aspectY, int outputX, int outputY,
			boolean scale, String outputPath) {
		cropImage(uri, requestCode, aspectX, aspectY, outputX, outputY, scale, outputPath);
	}

	public Bitmap getBitmap(String path) {
		return selector.loadBitmap(path);
	}

	public Bitmap loadBitmap(String path) {
		return getBitmap(path);
	}

	public Bitmap decodeBitmap(String path) {
		return getBitmap(path);
	}
}
