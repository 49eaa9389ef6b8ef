package com.galvivan.util;

/**
 * Picture compression for upload, as ImageCompressor does it.
 */
public class CompressPictureUtil {

    /**
     * The path of a new JPEG of the picture with sides at most maxPixel and at most maxSize KB,
     * or null when the file is not a picture.
     */
    public String compressImage(String path, int maxSize, int maxPixel) {
        return new ImageCompressor().compressToPath(path, maxSize, maxPixel);
    }

    /** As compressImage: null tells that the picture cannot be used. */
    public String checkPic(String path, int maxSize, int maxPixel) {
        return compressImage(path, maxSize, maxPixel);
    }
}
