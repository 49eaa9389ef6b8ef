/*
 * Holds one row about a comment or reply involving the owner. The row can name up to three users
 * (from, middle and to) and three pieces of content: the comment, a reply and the latest reply.
 * Each piece has its own id, type, length, content and time fields, and each user block has its
 * own id and names. rfId and noticeType identify the row and its kind, while ownId and updateTime
 * tie it to the owner and its last change. Every member is a plain getter or setter with no logic
 * or validation.
 */
package com.galvivan.bean;

/**
 * A comment or reply that concerns the owner, as the "related to me" table stores it.
 */
public class RelateMe {

    /**
     * Row id, a separate field from commentId and replyId; no accessor maps one onto another.
     */
    private long rfId;
    /**
     * A kind code stored as given; the class does not interpret it or choose which content blocks
     * are filled.
     */
    private long noticeType;
    private long fromUserId;
    private String fromNickname;
    private String fromAvatar;
    private long fromLevel;
    /**
     * The middle user keeps the same four fields as the from user: id, nickname, avatar and level.
     */
    private long middleUserId;
    private String middleNickname;
    private String middleAvatar;
    private long middleLevel;
    /**
     * The voice block: id, name and picture, each stored as given.
     */
    private long voiceId;
    private String voiceName;
    private String voicePic;
    /**
     * The to user keeps only an id and a nickname, with no avatar or level.
     */
    private long toUserId;
    private String toNickname;
    /**
     * The comment block: id, type code, length and content, with createTime as its time.
     */
    private long commentId;
    private long commentType;
    /**
     * A number stored apart from the content; nothing here derives it from commentContent.
     */
    private long commentLength;
    private String commentContent;
    /**
     * The comment's time; the reply uses replyCreateTime and the latest reply uses lastCreateTime,
     * and none is filled from another.
     */
    private long createTime;
    /**
     * The reply block mirrors the comment block field for field.
     */
    private long replyId;
    private long replyType;
    private long replyLength;
    private String replyContent;
    private long replyCreateTime;
    /**
     * Unlike commentId and replyId, this id is text, so its setter takes a String, and comparing
     * it with the numeric ids needs a conversion.
     */
    private String lastReplyId;
    private long lastReplyType;
    private long lastReplyLength;
    /**
     * Text of the latest reply, which may differ from replyContent; both are kept.
     */
    private String lastReplyContent;
    private long lastCreateTime;
    /**
     * ownId and toUserId are distinct; nothing here keeps them equal.
     */
    private long ownId;
    /**
     * updateTime is separate from every content time; no setter updates it as a side effect.
     */
    private long updateTime;

    public long getRfId() {
        return rfId;
    }

    public void setRfId(long rfId) {
        this.rfId = rfId;
    }

    public long getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(long noticeType) {
        this.noticeType = noticeType;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public long getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public long getMiddleUserId() {
        return middleUserId;
    }

    public void setMiddleUserId(long middleUserId) {
        this.middleUserId = middleUserId;
    }

    public String getMiddleNickname() {
        return middleNickname;
    }

    public void setMiddleNickname(String middleNickname) {
        this.middleNickname = middleNickname;
    }

    public String getMiddleAvatar() {
        return middleAvatar;
    }

    public void setMiddleAvatar(String middleAvatar) {
        this.middleAvatar = middleAvatar;
    }

    public long getMiddleLevel() {
        return middleLevel;
    }

    public void setMiddleLevel(long middleLevel) {
        this.middleLevel = middleLevel;
    }

    public long getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoicePic() {
        return voicePic;
    }

    public void setVoicePic(String voicePic) {
        this.voicePic = voicePic;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentType() {
        return commentType;
    }

    public void setCommentType(long commentType) {
        this.commentType = commentType;
    }

    public long getCommentLength() {
        return commentLength;
    }

    public void setCommentLength(long commentLength) {
        this.commentLength = commentLength;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public long getReplyType() {
        return replyType;
    }

    public void setReplyType(long replyType) {
        this.replyType = replyType;
    }

    public long getReplyLength() {
        return replyLength;
    }

    public void setReplyLength(long replyLength) {
        this.replyLength = replyLength;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public long getReplyCreateTime() {
        return replyCreateTime;
    }

    public void setReplyCreateTime(long replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }

    public String getLastReplyId() {
        return lastReplyId;
    }

    public void setLastReplyId(String lastReplyId) {
        this.lastReplyId = lastReplyId;
    }

    public long getLastReplyType() {
        return lastReplyType;
    }

    public void setLastReplyType(long lastReplyType) {
        this.lastReplyType = lastReplyType;
    }

    public long getLastReplyLength() {
        return lastReplyLength;
    }

    public void setLastReplyLength(long lastReplyLength) {
        this.lastReplyLength = lastReplyLength;
    }

    public String getLastReplyContent() {
        return lastReplyContent;
    }

    public void setLastReplyContent(String lastReplyContent) {
        this.lastReplyContent = lastReplyContent;
    }

    public long getLastCreateTime() {
        return lastCreateTime;
    }

    public void setLastCreateTime(long lastCreateTime) {
        this.lastCreateTime = lastCreateTime;
    }

    public long getOwnId() {
        return ownId;
    }

    public void setOwnId(long ownId) {
        this.ownId = ownId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
