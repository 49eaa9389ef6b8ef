package com.galvivan.activities;

import com.galvivan.db.DownLoadAudio;

import java.util.ArrayList;

/**
 * Reads the finished downloads of the album from the database, newest first when sortOrder is 1,
 * into sortedAudioList, then tells the handler (AudioHandler.LOADED).
 */
class LoadAudiosThread extends Thread {
    private final DownedNativeAlbumAudioActivity activity;

    LoadAudiosThread(DownedNativeAlbumAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<DownLoadAudio> list = activity.downloadDatabase.getAllDownLoadAudioForAlbumID(
                activity.downAlbum.getAlbumId(), activity.sortOrder);
        synchronized (activity.sortedAudioList) {
            activity.sortedAudioList.clear();
            activity.sortedAudioList.addAll(list);
        }
        activity.handler.sendEmptyMessage(AudioHandler.LOADED);
    }
}
