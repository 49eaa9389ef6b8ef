package com.galvivan.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Interface for disk cache of images */
public interface DiskCache {
    /** Returns root directory of disk cache */
    File getDirectory();
    /**
     * Returns file of cached image or null if image was not cached.
     *
     * @param imageUri Original image URI
     * @return File of cached image or <b>null</b> if image was not cached
     */
    File get(String imageUri);

    /**
     * Saves image stream in disk cache.
     *
     * @param imageUri    Original image URI
     * @param imageStream Image stream
     * @param listener    Listener of copying progress and controller of copying
     *                    process
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in
     * disk cache.
     * @throws IOException
     */
    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;
    /**
     * Saves image bitmap in disk cache.
     *
     * @param imageUri Original image URI
     * @param bitmap   Image bitmap
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in
     * disk cache.
     * @throws IOException
     */
    boolean save(String imageUri, Bitmap bitmap) throws IOException;
    /**
     * Removes image file associated with incoming URI.
     *
     * @param imageUri
     *            Original image URI
     * @return <b>true</b> - if image file is deleted successfully; <b>false</b> - if image file
     *         isn't cached in disk cache.
     */
    boolean remove(String imageUri);
    /** Closes disk cache, releases resources relative to disk cache. */
    void close();
    /**
     * Clears disk cache.
     */
    void clear();
}
