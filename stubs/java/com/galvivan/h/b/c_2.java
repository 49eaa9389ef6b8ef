// Stand-in for the obfuscated DisplayImageOptions (com.galvivan.h.b.c): holds Universal Image Loader's DisplayImageOptions.
package com.galvivan.h.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }
}
