package com.galvivan.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks a picture from the gallery or the camera and crops it, through the system's activities;
 * the results come back to the activity's onActivityResult under the given request codes.
 */
public class PhotoSelector {

    private final Activity activity;

    public PhotoSelector(Activity activity) {
        this.activity = activity;
    }

    /** A new absolute path for a cropped picture; its folder exists. */
    public String createImagePath() {
        File dir = new File(BasicUtil.imageCacheDir);
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** A new file name for a camera picture, relative to the external storage root. */
    public String createCameraFileName() {
        return "camera_" + System.currentTimeMillis() + ".jpg";
    }

    public void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera writes its picture to fileName under the external storage root. */
    public void openCamera(int requestCode, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops the picture at uri to the aspect ratio aspectX:aspectY and outputX by outputY
     * pixels, scaled when scale is true, into a JPEG at outputPath.
     */
    public void crop(Uri uri, int requestCode, int aspectX, int aspectY, int outputX, int outputY,
                     boolean scale, String outputPath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", scale);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
