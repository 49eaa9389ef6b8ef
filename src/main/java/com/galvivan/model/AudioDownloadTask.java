/*
 * Holds one voice download: the voice item, the target path, two size values, the progress, a
 * status code and the creation time. Some values can be read under two names.
 */
package com.galvivan.model;

import com.galvivan.entity.AudioItem;

/**
 * One voice being downloaded: the voice, its target path, sizes and progress.
 */
public class AudioDownloadTask {

    private AudioItem audio;
    private String path;
    private long audioSize;
    /**
     * A separate value from audioSize. getTotalSize returns audioSize, not this.
     */
    private long length;
    private long progress;
    private long status;
    private long createTime;

    public AudioItem getAudio() {
        return audio;
    }

    /**
     * Returns the same voice item as getAudio.
     */
    public AudioItem getAudioInfo() {
        return audio;
    }

    public void setAudio(AudioItem audio) {
        this.audio = audio;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the value set by setAudioSize. The getter and setter use different names for the
     * same field.
     */
    public long getTotalSize() {
        return audioSize;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Reads the same field as getProgress, so whatever setProgress stores is reported here as the
     * downloaded size.
     */
    public long getDownloadedSize() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
