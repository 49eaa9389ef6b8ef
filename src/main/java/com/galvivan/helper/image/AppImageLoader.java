package com.galvivan.helper.image;

import com.galvivan.universalimageloader.core.ImageLoader;

/**
 * The app's shared image loader under this name.
 */
public class AppImageLoader {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
