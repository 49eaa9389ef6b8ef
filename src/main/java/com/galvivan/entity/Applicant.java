/*
 * Stores a draft's owner, title, category, type, file path and size, cover path, duration, status,
 * sync state and create time as plain values, with no checks and no derived fields. Callers fill
 * an instance through setters and read it back through getters, some of which go by a second name.
 */
package com.galvivan.entity;

/**
 * A local draft voice (a recording not yet published). The names callers use for the same value
 * (name/title, filePath/path, fileSize/size) read and write one field.
 */
public class Applicant {

    private long id;
    private long userId;
    private String name;
    private long categoryId;
    private long voiceType;
    private String filePath;
    private long fileSize;
    private String coverPath;
    private int duration;
    private long status;
    private long syncState;
    /**
     * Stored as given; no clock is read here.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getVoiceType() {
        return voiceType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Returns the same value as getFileSize, in whatever unit the caller stored.
     */
    public long getSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * Returns the int that setDuration already narrowed.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Takes a long but stores an int, and the cast keeps only the low 32 bits. For example,
     * 4294967396 (2^32 + 100) is read back as 100.
     */
    public void setDuration(long duration) {
        this.duration = (int) duration;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getSyncState() {
        return syncState;
    }

    public void setSyncState(long syncState) {
        this.syncState = syncState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
