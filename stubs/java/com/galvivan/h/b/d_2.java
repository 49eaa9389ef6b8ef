// Stand-in for the obfuscated ImageLoader (com.galvivan.h.b.d): hands each call on to Universal Image Loader's ImageLoader.
package com.galvivan.h.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galvivan.h.b.a.b_2;
import com.galvivan.h.b.f.a_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 {

    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public c_2 a(int resId) {
        return new c_2(options(resId));
    }

    public void a(String uri, ImageView imageView, int resId) {
        real().displayImage(uri, imageView, options(resId));
    }

    public void a(String uri, ImageView imageView, c_2 options, final a_2 listener) {
        real().displayImage(uri, imageView, options.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new b_2(failReason.getType(), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /** The program's one image loader. */
    static com.nostra13.universalimageloader.core.ImageLoader real() {
        return com.galvivan.universalimageloader.core.ImageLoader.getInstance();
    }

    /** Shows resId while loading, for an empty URI and on failure; caches in memory and on disk. */
    static DisplayImageOptions options(int resId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
