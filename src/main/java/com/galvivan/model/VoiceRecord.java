/*
 * Plain mutable record with no logic besides accessors: every field has a getter and a setter,
 * some have a second name, and one setter parses text. Fields are primitives or strings, so a new
 * record holds 0, false or null until set.
 */
package com.galvivan.model;

/**
 * A voice of the owner (published, synced or collected) as the local voice tables store it. The
 * names callers use for the same value (name/voiceName, content/voiceDesc, voiceUrl/voicePath,
 * duration/voiceLength, fileSize/voiceSize) read and write one field.
 */
public class VoiceRecord {

    /**
     * id and voiceId are two independent fields; no setter copies one into the other.
     */
    private long id;
    private long voiceId;
    private long userId;
    /**
     * Written by both setNickname and setUserName, so whichever runs last wins; there is no
     * getUserName, so read it with getNickname.
     */
    private String nickname;
    /**
     * Written by setAvatar and setUserAvatar alike, and read back only with getAvatar.
     */
    private String avatar;
    private long level;
    private String voiceName;
    private String voiceDesc;
    /**
     * Holds whatever string either setVoicePath or setVoiceUrl stores; no format is checked.
     */
    private String voicePath;
    private long voiceLength;
    private long voiceSize;
    private long voiceType;
    /**
     * Both picture lists are kept as raw text; this class neither parses nor checks it.
     */
    private String picsJson;
    private String largePicsJson;
    /**
     * Counters are plain longs with no bounds; nothing here keeps them non-negative.
     */
    private long playCount;
    private long forwardCount;
    private long likeCount;
    private long commentCount;
    /**
     * Also read and written through getCreateTime and setCreateTime, which share this one field.
     */
    private long releaseTime;
    private boolean likeState;
    private boolean publicState;
    /**
     * ownerId, syncTime and collectTime are each set on their own; no setter derives one from
     * another.
     */
    private long ownerId;
    private long syncTime;
    private long collectTime;
    /**
     * The forward fields parallel userId, nickname, level and avatar, plus a comment, and are
     * stored apart from them; setting one group never touches the other.
     */
    private long forwardUserId;
    private String forwardNickname;
    private long forwardLevel;
    private String forwardAvatar;
    private String forwardComment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserName(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    /**
     * setName and setVoiceName store into the same field, so setName("a") makes getVoiceName()
     * return "a".
     */
    public void setName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceDesc() {
        return voiceDesc;
    }

    public String getContent() {
        return voiceDesc;
    }

    public void setVoiceDesc(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public void setContent(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public String getVoicePath() {
        return voicePath;
    }

    /**
     * getVoiceUrl and getVoicePath return the same string, so a change made through either setter
     * shows in both reads.
     */
    public String getVoiceUrl() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVoiceUrl(String voicePath) {
        this.voicePath = voicePath;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    /**
     * Writes voiceLength. There is no getDuration, so read it back with getVoiceLength:
     * setDuration(30) then getVoiceLength() returns 30.
     */
    public void setDuration(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public long getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    /**
     * Writes voiceSize; read it back with getVoiceSize, as there is no getFileSize.
     */
    public void setFileSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public long getVoiceType() {
        return voiceType;
    }

    /**
     * Alias of getVoiceType. There is no setType, and voiceType is written only by the two
     * setVoiceType overloads.
     */
    public long getType() {
        return voiceType;
    }

    public void setVoiceType(long voiceType) {
        this.voiceType = voiceType;
    }

    public String getPicsJson() {
        return picsJson;
    }

    public void setPicsJson(String picsJson) {
        this.picsJson = picsJson;
    }

    public String getLargePicsJson() {
        return largePicsJson;
    }

    public void setLargePicsJson(String largePicsJson) {
        this.largePicsJson = largePicsJson;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public long getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public long getCreateTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * Overwrites releaseTime, so setCreateTime(5) after setReleaseTime(9) makes both
     * getReleaseTime and getCreateTime return 5.
     */
    public void setCreateTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * Both booleans are read with a get prefix rather than is, and both default to false.
     */
    public boolean getLikeState() {
        return likeState;
    }

    public void setLikeState(boolean likeState) {
        this.likeState = likeState;
    }

    public boolean getPublicState() {
        return publicState;
    }

    public void setPublicState(boolean publicState) {
        this.publicState = publicState;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public long getForwardUserId() {
        return forwardUserId;
    }

    public void setForwardUserId(long forwardUserId) {
        this.forwardUserId = forwardUserId;
    }

    public String getForwardNickname() {
        return forwardNickname;
    }

    public void setForwardNickname(String forwardNickname) {
        this.forwardNickname = forwardNickname;
    }

    public long getForwardLevel() {
        return forwardLevel;
    }

    public void setForwardLevel(long forwardLevel) {
        this.forwardLevel = forwardLevel;
    }

    public String getForwardAvatar() {
        return forwardAvatar;
    }

    public void setForwardAvatar(String forwardAvatar) {
        this.forwardAvatar = forwardAvatar;
    }

    public String getForwardComment() {
        return forwardComment;
    }

    public void setForwardComment(String forwardComment) {
        this.forwardComment = forwardComment;
    }

    /**
     * Parses decimal text with Long.parseLong, so "3" stores 3; null, empty, non-numeric or
     * out-of-range text throws NumberFormatException and leaves voiceType unchanged.
     */
    public void setVoiceType(String voiceType) {
        this.voiceType = Long.parseLong(voiceType);
    }
}
