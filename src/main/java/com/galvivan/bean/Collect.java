/*
 * Holds one collection record as a Serializable bean: its id, name, cover, owner, update time,
 * voice count and the ids of its voices. Every getter and setter is plain, with no checks.
 */
package com.galvivan.bean;

import java.io.Serializable;

/*
 * 收藏集的类
 */
public class Collect implements Serializable {

    private long collectId;
    private String collectName;
    private String collectCover;
    private long updateTime;
    private long voiceCount;
    private long ownerId;
    /**
     * The voice ids are kept as one String rather than a list. Nothing here parses it or keeps it
     * in step with voiceCount, so a caller that changes one has to update the other itself.
     */
    private String voiceIdArray;

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getCollectName() {
        return collectName;
    }

    public void setCollectName(String collectName) {
        this.collectName = collectName;
    }

    public String getCollectCover() {
        return collectCover;
    }

    public void setCollectCover(String collectCover) {
        this.collectCover = collectCover;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getVoiceIdArray() {
        return voiceIdArray;
    }

    public void setVoiceIdArray(String voiceIdArray) {
        this.voiceIdArray = voiceIdArray;
    }
}
