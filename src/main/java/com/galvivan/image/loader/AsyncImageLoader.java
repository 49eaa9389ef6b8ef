package com.galvivan.image.loader;

import com.galvivan.universalimageloader.core.ImageLoader;

/**
 * The app's shared image loader under this name.
 */
public class AsyncImageLoader {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
