package com.galvivan.image.loader.listener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * A list scroll listener that pauses the image loader while the list scrolls or flings, as
 * the two flags say; screens extend it to load the next page at the end of the list.
 */
public class EndlessScrollListener extends PauseOnScrollListener {

    public EndlessScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
    }
}
