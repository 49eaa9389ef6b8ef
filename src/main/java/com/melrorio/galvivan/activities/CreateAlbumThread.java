package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the album from the entered name and sign, with the cropped cover when there is one. The
 * handler gets MSG_SAVED with the new album, or MSG_SAVE_FAILED.
 */
class CreateAlbumThread extends Thread {
    private AlbumAddAndEditActivity activity;

    CreateAlbumThread(AlbumAddAndEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_name", activity.albumName);
        params.put("album_desc", activity.albumSign != null ? activity.albumSign : "");
        send(activity, "album/create_album", params);
    }

    /**
     * Sends the album form, with the cropped cover as the part "album_cover" when it exists, and
     * hands the reply's album to the handler.
     */
    static void send(AlbumAddAndEditActivity activity, String path, Map<String, String> params) {
        if (activity.albumService == null) {
            activity.handler.sendEmptyMessage(AlbumHandler.MSG_SAVE_FAILED);
            return;
        }
        File cover = new File(activity.croppedImagePath);
        String coverPath = cover.exists() && cover.length() > 0 ? activity.croppedImagePath : null;
        JSONObject data = AlbumLoadThread.dataOf(activity.albumService.request(path, params, coverPath, "album_cover"));
        if (data == null) {
            activity.handler.sendEmptyMessage(AlbumHandler.MSG_SAVE_FAILED);
            return;
        }
        Album album = AlbumLoadThread.toAlbum(data.optJSONObject("album"));
        // What the reply leaves out is taken from what was sent and from the album being edited.
        if (album.getId() == 0 && activity.album != null) {
            album.setAlbumId(activity.album.getId());
        }
        if (album.getName() == null || album.getName().length() == 0) {
            album.setName(activity.albumName);
            album.setDesc(activity.albumSign);
        }
        if ((album.getHeadImage() == null || album.getHeadImage().length() == 0) && activity.album != null) {
            album.setHeadImage(activity.album.getHeadImage());
        }
        activity.handler.obtainMessage(AlbumHandler.MSG_SAVED, album).sendToTarget();
    }
}
