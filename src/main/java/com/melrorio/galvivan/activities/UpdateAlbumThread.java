package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the edited name and sign (and the cropped cover when there is one) of the album. The
 * handler gets MSG_SAVED with the saved album, or MSG_SAVE_FAILED.
 */
class UpdateAlbumThread extends Thread {
    private AlbumAddAndEditActivity activity;

    UpdateAlbumThread(AlbumAddAndEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", (activity.album != null ? activity.album.getId() : 0) + "");
        params.put("album_name", activity.albumName);
        params.put("album_desc", activity.albumSign != null ? activity.albumSign : "");
        CreateAlbumThread.send(activity, "album/update_album", params);
    }
}
