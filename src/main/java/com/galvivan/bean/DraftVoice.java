/*
 * Holds one voice draft as a plain bean: its name, description, local path, size, length, picture,
 * release and update times, sync state and owner. Each field has an unchecked getter and setter.
 * Unlike Collect, Comment and Consumer, it does not implement Serializable, so it cannot go
 * through Java serialization as is.
 */
package com.galvivan.bean;

/*
 * 声音草稿的类
 */
public class DraftVoice {

    private String voiceName;
    private String voiceDesc;
    private String voicePath;
    /**
     * Size and length are separate ints. Neither is computed from the file at voicePath, so they
     * can disagree with it.
     */
    private int voiceSize;
    private int voiceLength;
    private String voicePic;
    private long releaseTime;
    /**
     * An int code whose values are not defined in this class.
     */
    private int syncState;
    private long updateTime;
    private long ownerId;

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceDesc() {
        return voiceDesc;
    }

    public void setVoiceDesc(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public int getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(int voiceSize) {
        this.voiceSize = voiceSize;
    }

    public String getVoicePic() {
        return voicePic;
    }

    public void setVoicePic(String voicePic) {
        this.voicePic = voicePic;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
