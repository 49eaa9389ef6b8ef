// Stand-in for the obfuscated package's ImageLoadingListener (com.galvivan.h.b.f.ImageLoadingListener): Universal Image Loader's listener.
package com.galvivan.h.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.galvivan.h.b.a.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
