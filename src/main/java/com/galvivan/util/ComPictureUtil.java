/*
 * Hands each call to a new ImageCompressor, so this class keeps no state between calls.
 */
package com.galvivan.util;

import android.graphics.Bitmap;

/**
 * Picture compression for upload, as ImageCompressor does it.
 */
public class ComPictureUtil {

    public Bitmap loadScaledBitmap(String path, int maxSize, int maxPixel) {
        return new ImageCompressor().getSampledBitmap(path, maxSize, maxPixel);
    }

    public String saveCompressed(String path, int maxSize, int maxPixel) {
        return new ImageCompressor().compressToPath(path, maxSize, maxPixel);
    }
}
