/*
 * Applies load and delete results to the download list of DownedNativeAlbumAudioActivity on the
 * handler's thread, reaching straight into the activity's package-visible fields. Both cases end
 * in showList, which redraws the count, the empty view and the adapter.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.db.DownLoadAudio;

/**
 * Messages of DownedNativeAlbumAudioActivity: LOADED shows the list read by LoadAudiosThread;
 * DELETE (sent by the adapter with the DownLoadAudio) removes that download and returns the new
 * count to the album list.
 */
class AudioHandler extends Handler {
    static final int DELETE = 211;
    static final int LOADED = 222;
    private final DownedNativeAlbumAudioActivity activity;

    AudioHandler(DownedNativeAlbumAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case LOADED:
            activity.audioList.clear();
            // sortedAudioList is read under its own lock, so a writer holding that lock never
            // changes it mid-copy.
            synchronized (activity.sortedAudioList) {
                activity.audioList.addAll(activity.sortedAudioList);
            }
            activity.hasLoaded = true;
            showList();
            break;
        case DELETE:
            DownLoadAudio audio = (DownLoadAudio) msg.obj;
            activity.downloadDatabase.deleteSingleDownData(audio);
            activity.audioList.remove(audio);
            showList();
            // The result is reset after every deletion, so the album list gets the latest count
            // when this page closes; deleting one of three leaves 2.
            Intent data = new Intent();
            data.putExtra("downAlbum", activity.downAlbum);
            data.putExtra("downednativealbumlv", activity.audioList.size());
            activity.setResult(Activity.RESULT_OK, data);
            break;
        default:
            break;
        }
    }

    private void showList() {
        activity.audioCountView.setText("声音数(" + activity.audioList.size() + ")");
        // An empty list hands the screen to showEmpty; otherwise the placeholder container is
        // hidden and the list is shown.
        if (activity.audioList.isEmpty()) {
            activity.showEmpty();
        } else {
            activity.contentContainer.setVisibility(View.GONE);
            activity.albumAudioList.setVisibility(View.VISIBLE);
        }
        activity.audioAdapter.notifyDataSetChanged();
    }
}
