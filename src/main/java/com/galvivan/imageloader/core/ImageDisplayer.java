package com.galvivan.imageloader.core;

import com.galvivan.universalimageloader.core.ImageLoader;

/**
 * The app's shared image loader under this name.
 */
public class ImageDisplayer {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
