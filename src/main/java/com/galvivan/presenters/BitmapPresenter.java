package com.galvivan.presenters;

import android.app.Activity;
import android.content.Intent;

/**
 * Description :选择图片. Picks from the gallery (1) or the camera (2), crops, and hands back the
 * cropped bitmap.
 */
public class BitmapPresenter extends ImagePickerPresenter {

    public BitmapPresenter(Activity activity) {
        super(activity);
    }

    public void choosePicture(int from) {
        startPicker(from);
    }

    public void handlePictureResult(int requestCode, Intent data) {
        onActivityResult(requestCode, data);
    }

    public void getResultBitmap(BitmapCallback callback) {
        loadBitmap(callback);
    }
}
