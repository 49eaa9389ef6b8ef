package com.galvivan.db;

import android.content.Context;

import com.galvivan.entity.DownloadTask;

import java.util.ArrayList;

/**
 * The downloaded albums as the album download screen's presenter drives them: the rows of
 * DownLoadAlbumDao ("downloadalbum"), listed as DownloadTask items whose id is the album id.
 * seekTo removes one album, play removes them all and pause resets every album's count.
 */
public class AudioPlayer {
    private DownLoadAlbumDao albumDao;

    public AudioPlayer(Context context) {
        albumDao = new DownLoadAlbumDao(context);
    }

    public ArrayList<DownloadTask> getAudioList() {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownLoadAlbum album : albumDao.getStateNormalAllDownLoadAlbum()) {
            DownloadTask task = new DownloadTask();
            task.setId(album.getAlbumId());
            task.setAlbumId(album.getAlbumId());
            task.setAlbumName(album.getAlbum_name());
            task.setCoverUrl(album.getAlbum_cover());
            task.setDownloadedCount(album.getDownloaded_num());
            task.setState(album.getAlbum_state());
            list.add(task);
        }
        return list;
    }

    /**
     * Removes the downloaded album albumId.
     */
    public void seekTo(int albumId) {
        albumDao.upAlbumDataStateById(albumId);
    }

    /**
     * Removes every downloaded album.
     */
    public void play() {
        albumDao.upAllAlbumDataState();
    }

    /**
     * Sets every album's downloaded count back to 0.
     */
    public void pause() {
        albumDao.clearAllAlbumDownedNum();
    }
}
