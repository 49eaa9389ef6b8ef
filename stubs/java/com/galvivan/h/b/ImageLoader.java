// Stand-in for the obfuscated package's ImageLoader (com.galvivan.h.b.ImageLoader): hands each call on to Universal Image Loader's ImageLoader.
package com.galvivan.h.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galvivan.h.b.a.ImageSize;
import com.galvivan.h.b.f.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void a(String uri, ImageView imageView, int resId) {
        d_2.real().displayImage(uri, imageView, d_2.options(resId));
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        d_2.real().loadImage(uri, adapt(listener));
    }

    public void loadImage(String uri, ImageSize targetImageSize, ImageLoadingListener listener) {
        d_2.real().loadImage(uri, targetImageSize, adapt(listener));
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener adapt(final ImageLoadingListener listener) {
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view,
                        new com.galvivan.h.b.a.FailReason(failReason.getType(), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
