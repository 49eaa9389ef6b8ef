/*
 * Delivers a picked photo's bitmap and its path; the bitmap is null when no file exists.
 */
package com.galvivan.presenters;

import android.graphics.Bitmap;

/**
 * Description :选择 照片回调
 */
public interface BitmapCallback {
    void getBitmap(Bitmap selectBitmap, String imagePath);
}
