package com.galvivan.image.load;

import com.galvivan.universalimageloader.core.ImageLoader;

/**
 * The app's shared image loader under this name.
 */
public class ImageLoadManager {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
