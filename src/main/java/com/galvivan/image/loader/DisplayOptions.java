package com.galvivan.image.loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the shared ImageLoader shows a picture: the placeholder while it loads and when the address
 * is empty or fails, with memory and disk caching.
 */
public class DisplayOptions {

    private final DisplayImageOptions options;

    public DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    /** No placeholder; the picture is cached in memory and on disk. */
    public static DisplayOptions defaultOptions() {
        return new DisplayOptions(new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build());
    }

    public DisplayImageOptions getOptions() {
        return options;
    }
}
