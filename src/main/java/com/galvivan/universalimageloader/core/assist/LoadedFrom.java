package com.galvivan.universalimageloader.core.assist;

/**
 * Indicates where a loaded image came from: network, disk cache or memory cache.
 */
public enum LoadedFrom {
    /**
     * Neither the memory cache nor the disk cache held the image.
     */
    NETWORK,
    DISC_CACHE,
    MEMORY_CACHE
}
