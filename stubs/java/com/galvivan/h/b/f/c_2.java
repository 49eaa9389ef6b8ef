// Stand-in for the obfuscated PauseOnScrollListener (com.galvivan.h.b.f.c): Universal Image Loader's PauseOnScrollListener.
package com.galvivan.h.b.f;

import com.galvivan.h.b.d_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c_2 extends PauseOnScrollListener {

    public c_2(d_2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}
