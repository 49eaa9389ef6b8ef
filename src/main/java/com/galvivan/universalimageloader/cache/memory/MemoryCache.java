package com.galvivan.universalimageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/** Interface for memory cache */
public interface MemoryCache {
    /**
     * Returns the bitmap stored under the key.
     */
    Bitmap get(String key);
    /**
     * Puts value into cache by key
     *
     * @return <b>true</b> - if value was put into cache successfully, <b>false</b> - if value was
     * <b>not</b> put into cache
     */
    boolean put(String key, Bitmap value);

    /**
     * Removes the entry for the key and returns its bitmap.
     */
    Bitmap remove(String key);

    /**
     * Keys of the entries currently held.
     */
    Collection<String> keys();

    void clear();
}
