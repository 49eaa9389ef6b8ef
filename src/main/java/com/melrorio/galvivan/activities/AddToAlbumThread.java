/*
 * Worker thread that reads the chosen album from the collect screen's album list, posts the user,
 * album and audio ids to album/add_voice_to_album, and reports the result to the screen's handler.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the screen's audio to the album at position. The handler gets MSG_ADDED or MSG_ADD_FAILED.
 */
class AddToAlbumThread extends Thread {
    private PlayAudio_CollectAudioToAlbumActivity activity;
    private int position;

    AddToAlbumThread(PlayAudio_CollectAudioToAlbumActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        Album album = (Album) activity.albums.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppApplication.currentUser.getUserId() + "");
        params.put("album_id", album.getId() + "");
        // With no audio on the screen, the voice id goes out as 0 and the request is still sent.
        params.put("voice_id", (activity.audio != null ? activity.audio.getAudioId() : 0) + "");
        // dataOf is non-null only for a readable reply with code 200, so a null body, bad JSON or
        // any other code all give MSG_ADD_FAILED.
        boolean added = AlbumLoadThread.dataOf(new NetworkHelper(activity).request("album/add_voice_to_album", params, null, null)) != null;
        activity.handler.sendEmptyMessage(added ? CollectAlbumHandler.MSG_ADDED : CollectAlbumHandler.MSG_ADD_FAILED);
    }
}
