/*
 * Plain holder for one favourite list: its id, owner id, name, cover, voice ids, voice count and
 * update time, with alternate setter names writing the same fields.
 */
package com.galvivan.entity;

/**
 * A favourite list (collection) of the owner. The names callers use for the same value
 * (id/favoriteId, name/collectName, cover/collectCover, voiceIds/voiceIdArray,
 * updateTime/lastTime) read and write one field.
 */
public class FavoriteEntity {

    private long id;
    /**
     * userId is the owner; id identifies the list itself.
     */
    private long userId;
    private String name;
    private String cover;
    /**
     * The voice ids are kept as one string, and voiceCount is set on its own, so changing one does
     * not update the other.
     */
    private String voiceIds;
    private long voiceCount;
    /**
     * Stored as given with no unit conversion; whichever of setUpdateTime and setLastTime is
     * called last wins.
     */
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFavoriteId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCollectName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCollectCover(String cover) {
        this.cover = cover;
    }

    public String getVoiceIds() {
        return voiceIds;
    }

    public void setVoiceIds(String voiceIds) {
        this.voiceIds = voiceIds;
    }

    public void setVoiceIdArray(String voiceIds) {
        this.voiceIds = voiceIds;
    }

    public long getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLastTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
