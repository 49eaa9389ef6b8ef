package com.melrorio.galvivan.activities;

import android.database.Cursor;
import android.os.Message;
import android.provider.MediaStore;

import com.melrorio.galvivan.models.AlbumInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans the pictures on the device for PhotoAlbumChoosePictureActivity, newest first: every
 * picture goes into the given "all pictures" album and into the album of its folder. The albums
 * are then handed to the screen, which switches to the first one (msgSwitchAlbum, position 0).
 */
class AlbumLoadTask implements Runnable {

    private final PhotoAlbumChoosePictureActivity activity;
    private final AlbumInfo allInfo;

    AlbumLoadTask(PhotoAlbumChoosePictureActivity activity, AlbumInfo allInfo) {
        this.activity = activity;
        this.allInfo = allInfo;
    }

    @Override
    public void run() {
        // Folder path -> its album, in the order the folders are first met.
        final Map<String, AlbumInfo> folders = new LinkedHashMap<String, AlbumInfo>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                String folderPath = parent == null ? "" : parent.getPath();
                AlbumInfo folder = folders.get(folderPath);
                if (folder == null) {
                    folder = new AlbumInfo();
                    folder.setName(parent == null ? "" : parent.getName());
                    folder.setCoverPath(path);
                    folders.put(folderPath, folder);
                }
                folder.getPicturePaths().add(path);
                if (allInfo.getCoverPath() == null) {
                    allInfo.setCoverPath(path);
                }
                allInfo.getPicturePaths().add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The camera tile "1" of the all pictures album is no picture.
        allInfo.setCount(allInfo.getPicturePaths().size() - 1);
        for (AlbumInfo folder : folders.values()) {
            folder.setCount(folder.getPicturePaths().size());
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.albums.clear();
                activity.albums.add(allInfo);
                activity.albums.addAll(folders.values());
                Message message = activity.handler.obtainMessage(activity.msgSwitchAlbum, 0);
                activity.handler.sendMessage(message);
            }
        });
    }
}
