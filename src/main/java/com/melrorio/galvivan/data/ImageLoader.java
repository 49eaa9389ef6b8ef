package com.melrorio.galvivan.data;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image loader of the older screens, one per screen, handing each picture on to the app's
 * shared loader (com.galvivan.universalimageloader.core.ImageLoader). The three flags the older
 * screens pass do not change how a picture is shown.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    /** Loads the address into the view. */
    public void display(String url, ImageView imageView, boolean flag1, boolean flag2, boolean flag3) {
        com.galvivan.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void displayImage(String url, ImageView imageView, boolean flag1, boolean flag2, boolean flag3) {
        display(url, imageView, flag1, flag2, flag3);
    }

    public void loadImage(String url, ImageView imageView, boolean flag1, boolean flag2, boolean flag3) {
        display(url, imageView, flag1, flag2, flag3);
    }

    /** Shows the drawable resource in the view. */
    public void display(int resId, ImageView imageView, boolean flag) {
        imageView.setImageResource(resId);
    }

    public void showPlaceholder(int resId, ImageView imageView, boolean flag) {
        display(resId, imageView, flag);
    }

    /** Frees the pictures held in memory; they load again when shown. */
    public void clearCache() {
        com.galvivan.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

    public void release() {
        clearCache();
    }
}
