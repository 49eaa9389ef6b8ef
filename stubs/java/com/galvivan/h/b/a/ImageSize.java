// Stand-in for the obfuscated package's ImageSize (com.galvivan.h.b.a.ImageSize): Universal Image Loader's ImageSize.
package com.galvivan.h.b.a;

public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

    public ImageSize(int width, int height, int rotation) {
        super(width, height, rotation);
    }
}
