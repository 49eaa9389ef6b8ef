/*
 * Serializable holder for one album download record: record id, album id, name, cover address,
 * downloaded count and state, each stored as given.
 */
package com.galvivan.entity;

import java.io.Serializable;

/**
 * A downloaded (or downloading) album.
 */
public class DownloadTask implements Serializable {

    private long id;
    /**
     * An int, unlike the long record id above, so album ids beyond int range cannot be stored
     * here.
     */
    private int albumId;
    private String albumName;
    private String coverUrl;
    private long downloadedCount;
    /**
     * Only a setter exists for state, so callers can record it but not read it back through this
     * class.
     */
    private long state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDownloadedCount() {
        return downloadedCount;
    }

    public void setDownloadedCount(long downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public void setState(long state) {
        this.state = state;
    }
}
