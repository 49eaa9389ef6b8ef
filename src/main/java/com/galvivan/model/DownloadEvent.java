/*
 * Plain mutable holder: each of the four fields has its own getter and setter, with no checks or
 * defaults, so a receiver reads exactly what the sender set.
 */
package com.galvivan.model;

/**
 * Posted by the download service: what happened (type), the progress, a message and the file path.
 */
public class DownloadEvent {

    private EventType type;
    private int progress;
    private String message;
    private String filePath;

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The three kinds of event. The type field stays null until setType runs, since it has no
     * default.
     */
    public enum EventType {
        PROGRESS_UPDATA, COMPLETE_AUDIO, ERROR
    }
}
