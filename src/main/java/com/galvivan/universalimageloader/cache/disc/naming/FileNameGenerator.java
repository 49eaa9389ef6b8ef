package com.galvivan.universalimageloader.cache.disc.naming;

/** Generates names for files at disk cache */
public interface FileNameGenerator {
    /**
     * Returns the name of the cache file for the given image URI.
     */
    String generate(String imageUri);
}
