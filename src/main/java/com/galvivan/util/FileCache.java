package com.galvivan.util;

import java.io.File;

/**
 * Sizes and clearing of local cache folders, as FileManager does them.
 */
public class FileCache {

    private final FileManager fileManager = new FileManager();

    public long getSize(File dir) {
        return fileManager.getFolderSize(dir);
    }

    public void clearDir(String path, boolean deleteThisPath) {
        fileManager.deleteFolderFile(path, deleteThisPath);
    }
}
