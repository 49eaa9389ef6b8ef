package com.galvivan.util;

import java.io.File;

/**
 * File keys for uploads: a file's key is the MD5 of its bytes.
 */
public class FileUtil {

    public static String getFileKey(File file) {
        return MD5Util.getFileMD5(file);
    }

    public static String getFileMd5(File file) {
        return MD5Util.getFileMD5(file);
    }

    public static String getMd5(File file) {
        return MD5Util.getFileMD5(file);
    }

    public static String getMd5(String path) throws java.io.IOException {
        return MD5Util.getFileMD5(new File(path));
    }
}
