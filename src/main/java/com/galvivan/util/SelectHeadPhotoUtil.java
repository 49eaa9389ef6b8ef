/*
 * Hands every call to one PhotoSelector bound to the activity, so gallery, camera and crop results
 * come back to that activity's onActivityResult under the caller's request codes.
 */
package com.galvivan.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Picks and crops a head photo, as PhotoSelector does it.
 */
public class SelectHeadPhotoUtil {

    private final PhotoSelector selector;

    public SelectHeadPhotoUtil(Activity activity) {
        selector = new PhotoSelector(activity);
    }

    public String getBitMapFileNameAndPath() {
        return selector.createImagePath();
    }

    public void getPicForSelectPhoto(int requestCode) {
        selector.openGallery(requestCode);
    }

    /**
     * The name is relative to the external storage root. Pass this same name to getPicForTakePhoto
     * so the caller knows where the camera wrote its picture.
     */
    public String getTakePicPath() {
        return selector.createCameraFileName();
    }

    public void getPicForTakePhoto(int requestCode, String fileName) {
        selector.openCamera(requestCode, fileName);
    }

    public void startPhotoZoom(Uri uri, int requestCode, int aspectX, int aspectY, int outputX, int outputY,
                               boolean scale, String outputPath) {
        selector.crop(uri, requestCode, aspectX, aspectY, outputX, outputY, scale, outputPath);
    }

    public Bitmap decodeFile(String path) {
        return selector.loadBitmap(path);
    }
}
