// Stand-in for the obfuscated ImageLoadingListener (com.galvivan.h.b.f.a): Universal Image Loader's listener.
package com.galvivan.h.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.galvivan.h.b.a.b_2;

public interface a_2 {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, b_2 failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
