/*
 * Describes one audio file by name, title, duration, artist, album, MIME type, size, path and
 * date, and turns the size and duration into display text.
 */
package com.galvivan.entity;

/**
 * An audio file found on the phone.
 */
public class NativeAudio {

    private String fileName;
    private String title;
    private long duration;
    private String singer;
    private String album;
    private String type;
    private long size;
    private String fileUrl;
    private long date;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns title, not fileName.
     */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getMimeType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The size in KB or MB, as the list shows it.
     */
    public String getSizeText() {
        // Example: 1536 bytes gives "1.5KB" and 2621440 gives "2.5MB". At exactly 1048576 the MB
        // branch applies and gives "1.0MB". String.format uses the default locale, so the decimal
        // mark can be a comma.
        return size >= 1024 * 1024 ? String.format("%.1fMB", size / 1048576.0) : String.format("%.1fKB", size / 1024.0);
    }

    /**
     * The duration (milliseconds) as m:ss.
     */
    public String getDurationText() {
        // Integer division drops leftover milliseconds, so 125900 ms becomes 125 s and "2:05".
        // Minutes are not folded into hours: 3725000 ms gives "62:05".
        long seconds = duration / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
