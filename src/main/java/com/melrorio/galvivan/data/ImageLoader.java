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

    /** The order queued loads run in; the shared loader keeps its own order. */
    public enum LoadOrder {
        FIFO, LIFO
    }

    public ImageLoader(int threadCount, LoadOrder order) {
    }

    /** Loads the address into the view. */
    public void display(String url, ImageView imageView, boolean flag1, boolean flag2, boolean flag3) {
        com.galvivan.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void display(String url, ImageView imageView, boolean flag1, boolean flag2) {
        display(url, imageView, flag1, flag2, false);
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

    public void displayResource(int resId, ImageView imageView, boolean flag) {
        display(resId, imageView, flag);
    }

    /** Loads the picture file at the path (or an address) into the view. */
    public void loadImage(String path, ImageView imageView) {
        display(path.startsWith("/") ? "file://" + path : path, imageView, false, false, false);
    }

    /** Frees the pictures held in memory; they load again when shown. */
    public void clearCache() {
        com.galvivan.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

    public void clear() {
        clearCache();
    }

    public void release() {
        clearCache();
    }

    public void displayUrl(String url, ImageView imageView, boolean flag1, boolean flag2, boolean flag3) {
        display(url, imageView, flag1, flag2, flag3);
    }

    /** Stops the loads this screen started: the shared loader's pending tasks are stopped. */
    public void cancelTasks() {
        com.galvivan.universalimageloader.core.ImageLoader.getInstance().stop();
    }
}
