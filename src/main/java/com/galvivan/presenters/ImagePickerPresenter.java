/*
 * Picks an image from the gallery or the camera and crops it into a file. startPicker chooses the
 * crop output path and launches the source. onActivityResult resolves the source file and starts a
 * crop into that path, and loadBitmap later reads the result back to a BitmapCallback. imagePath
 * and cameraFileName must survive between these calls, and saveState and restoreState carry them
 * across a recreation of the activity.
 */
package com.galvivan.presenters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.galvivan.util.PhotoSelector;

import java.io.File;

/**
 * Description :选择图片
 */
public class ImagePickerPresenter {

    /**
     * These values are used both as the checkedId values for startPicker and as the request codes
     * given to the pickers, so onActivityResult switches on the same numbers.
     */
    public final int GALLERY_REQUEST_CODE = 1;
    public final int CAMERA_REQUEST_CODE = 2;

    private String imagePath;
    private String cameraFileName;

    private Activity activity;
    private PhotoSelector imageUtil;

    public ImagePickerPresenter(Activity activity) {
        this.activity = activity;
        imageUtil = new PhotoSelector(activity);
    }

    /**
     * The activity keeps the pick's paths in its saved state, so a recreation while the camera is
     * in front still finds the captured file and the crop output.
     */
    public void saveState(Bundle outState) {
        outState.putString("imagePath", imagePath);
        outState.putString("cameraFileName", cameraFileName);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
            cameraFileName = savedInstanceState.getString("cameraFileName");
        }
    }

    public void startPicker(int checkedId) {
        // A new crop output path is chosen on every start, even for an unknown checkedId, so a
        // later loadBitmap reads this pick's file and not a previous one.
        imagePath = imageUtil.createImagePath();
        switch (checkedId) {
            case GALLERY_REQUEST_CODE:
                imageUtil.openGallery(GALLERY_REQUEST_CODE);
                break;
            case CAMERA_REQUEST_CODE:
                // Kept in a field so that onActivityResult can rebuild the captured file under
                // external storage.
                cameraFileName = imageUtil.createCameraFileName();
                imageUtil.openCamera(CAMERA_REQUEST_CODE, cameraFileName);
                break;
            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        File file;
        switch (requestCode) {
            case GALLERY_REQUEST_CODE:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};

                    // Resolves the content URI to a file path through the media DATA column. When
                    // the query returns no cursor, the URI's own path is used instead; a missing
                    // column or an empty cursor gives a null path.
                    Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                    String path = null;
                    if(cursor!=null){
                        int column_index = cursor.getColumnIndex(proj[0]);
                        path = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : null;
                        cursor.close();
                    }else{
                        path= uri.getPath();
                    }
                    file = path != null ? new File(path) : null;
                    if (file != null && file.exists()) {
                        // Both sources crop with the same arguments into imagePath, so loadBitmap
                        // reads one location whichever source was used.
                        imageUtil.crop(
                                Uri.fromFile(file),
                                3, 1, 1, 640, 640,
                                true, imagePath
                        );
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                file = new File(Environment.getExternalStorageDirectory(), cameraFileName);
                // The crop runs only when the captured file exists; a capture that wrote no file
                // leaves imagePath without a file.
                if (file.exists()) {
                    imageUtil.crop(
                            Uri.fromFile(file),
                            3, 1, 1, 640, 640,
                            true, imagePath
                    );
                }
                break;
            default:
                break;
        }
    }

    public void loadBitmap(BitmapCallback callback) {
        // startPicker (or restoreState after a recreation) must have run first. new File(null)
        // throws NullPointerException.
        File tmp = new File(imagePath);
        // A missing file still calls back, with a null bitmap, so every loadBitmap call answers
        // exactly once.
        if (tmp.exists()) {
            callback.getBitmap(imageUtil.loadBitmap(imagePath), imagePath);
        } else { // cancel update picture.
            callback.getBitmap(null, imagePath);
        }
    }


}
