package com.galvivan.universalimageloader.core;

import android.content.Context;
import android.widget.ImageView;

import com.galvivan.application.AppApplication;
import com.galvivan.image.loader.DisplayOptions;
import com.galvivan.util.BasicUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * The one image loader the app's screens share: Universal Image Loader, set up on first use with
 * the application context and the image cache folder that the settings page measures and clears,
 * plus the calls the screens make with a placeholder resource.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static volatile ImageLoader instance;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    Context context = AppApplication.appContext;
                    ImageLoader loader = new ImageLoader();
                    loader.init(new ImageLoaderConfiguration.Builder(context)
                            .diskCache(new UnlimitedDiskCache(new File(BasicUtil.imageCacheDir),
                                    StorageUtils.getCacheDirectory(context)))
                            .build());
                    instance = loader;
                }
            }
        }
        return instance;
    }

    /**
     * Options that show the resource while the picture loads and when the address is empty or
     * cannot be loaded; the picture is cached in memory and on disk.
     */
    public DisplayImageOptions getPictrueOption(int placeholderResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public DisplayOptions buildOptions(int placeholderResId) {
        return new DisplayOptions(getPictrueOption(placeholderResId));
    }

    public DisplayOptions createOptions(int placeholderResId) {
        return buildOptions(placeholderResId);
    }

    /** Loads the address into the view, showing the resource until it is there. */
    public void displayImage(String uri, ImageView imageView, int placeholderResId) {
        displayImage(uri, imageView, getPictrueOption(placeholderResId));
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        displayImage(uri, imageView, options.getOptions());
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options, ImageLoadingListener listener) {
        displayImage(uri, imageView, options.getOptions(), listener);
    }

    public void displayImageWithDefault(String uri, ImageView imageView, int placeholderResId) {
        displayImage(uri, imageView, placeholderResId);
    }

    public void displayImageWithOptions(String uri, ImageView imageView, DisplayOptions options) {
        displayImage(uri, imageView, options);
    }

    public void display(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    public void display(String uri, ImageView imageView, int placeholderResId) {
        displayImage(uri, imageView, placeholderResId);
    }

    public void display(String uri, ImageView imageView, DisplayOptions options) {
        displayImage(uri, imageView, options);
    }

    public void displayWithOptions(String uri, ImageView imageView, DisplayOptions options) {
        displayImage(uri, imageView, options);
    }
}
