package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;

import java.util.ArrayList;

/**
 * Queues the picked audio of the album with the download service. The handler gets
 * MSG_DOWNLOAD_START once they are queued, or MSG_FINISH when the service is not running.
 */
class DownloadStartThread extends Thread {
    private AlbumDownLoadSelectActivity activity;

    DownloadStartThread(AlbumDownLoadSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<AudioItem> picked = new ArrayList<AudioItem>();
        for (AudioItem audio : (ArrayList<AudioItem>) activity.audios) {
            if (audio.isChecked() && !audio.isDownloaded()) {
                picked.add(audio);
            }
        }
        if (AppApplication.downloadService == null || picked.isEmpty()) {
            activity.handler.sendEmptyMessage(DownloadSelectHandler.MSG_FINISH);
            return;
        }
        AppApplication.downloadService.addAudioListDownload(picked);
        activity.handler.sendEmptyMessage(DownloadSelectHandler.MSG_DOWNLOAD_START);
    }
}
