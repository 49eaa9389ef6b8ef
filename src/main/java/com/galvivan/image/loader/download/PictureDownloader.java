package com.galvivan.image.loader.download;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Address schemes the image loader reads pictures from.
 */
public interface PictureDownloader {

    enum UriScheme {
        FILE(ImageDownloader.Scheme.FILE);

        private final ImageDownloader.Scheme scheme;

        UriScheme(ImageDownloader.Scheme scheme) {
            this.scheme = scheme;
        }

        /** The path as an address of this scheme: "/sdcard/a.jpg" gives "file:///sdcard/a.jpg". */
        public String toUri(String path) {
            return scheme.wrap(path);
        }
    }
}
