package com.galvivan.universalimageloader.cache.disc.naming;

/** Generates names for files at disk cache from the hash code of the image URI */
public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        // URIs with equal hashCode share one file name. A name may begin with '-'.
        return String.valueOf(imageUri.hashCode());
    }
}
