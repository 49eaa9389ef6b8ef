/*
 * Carries one conversation message: its id, sender, receiver and owner, group and device serial, a
 * type code, text or voice content with a duration, the send time, read and send states, a
 * show-time flag, an attached object and an album id. Most accessors are aliases over this small
 * set of fields, so a message filled under one source's names reads back under another's names.
 * Any two aliases of a field overwrite each other. Group ids are held as text. No method
 * validates, converts units or sets defaults beyond Java's zero and null.
 */
package com.galvivan.bean;

/**
 * One message of a conversation: a private letter, a group discussion or a device group message.
 * The names callers use for the same value (id/msgId/discussId/messageId,
 * fromUserId/senderId/userId, content/msgContent/discussString, sendTime/discussTime/createTime,
 * duration/msgLength/discussLength, the attached voice or live under obj*, object* and voice*)
 * read and write one field.
 */
public class PrivateMessage {

    private long id;
    /**
     * Separate from id; none of the id aliases read or write it.
     */
    private long noticeId;
    private long userId;
    private long toUserId;
    /**
     * Written by setOwnerId, setOwnerUserId, setLoginUserId and setCurrentUserId and read by
     * getOwnerId; the last write wins.
     */
    private long ownerId;
    private String nickname;
    private String avatar;
    private long level;
    /**
     * Both setGroupId overloads store here; a long 42 reads back from getGroupId as the text "42".
     */
    private String groupId;
    /**
     * Separate from groupId; setting a group id does not fill it.
     */
    private String serialNum;
    /**
     * One type code behind the message, msg and discuss names; the class gives its values no
     * meaning.
     */
    private long type;
    private String content;
    /**
     * One duration field serves getDuration, getVoiceDuration, getDiscussLength, getMsgLength and
     * getAudioDuration, and is written by three setters.
     */
    private long duration;
    /**
     * Holds whatever unit the caller passes; no setter converts between seconds and milliseconds.
     */
    private long sendTime;
    /**
     * readState and its readStatus aliases share one field; sendState is separate.
     */
    private long readState;
    private long sendState;
    /**
     * A display flag set by callers; nothing here derives it from sendTime.
     */
    private boolean showTime;
    /**
     * Read by getAudioId and getObjId, so an attached live and an attached voice share one id.
     */
    private long objId;
    private String objName;
    private String objCover;
    private String objPath;
    private long albumId;

    public long getId() {
        return id;
    }

    public long getMsgId() {
        return id;
    }

    public long getDiscussId() {
        return id;
    }

    public void setMsgId(long id) {
        this.id = id;
    }

    public void setDiscussId(long id) {
        this.id = id;
    }

    public void setMessageId(long id) {
        this.id = id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public long getUserId() {
        return userId;
    }

    public long getSenderId() {
        return userId;
    }

    public long getFromUserId() {
        return userId;
    }

    /**
     * Returns the sender userId, not ownerId.
     */
    public long getDiscussOwnerId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFromUserId(long userId) {
        this.userId = userId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerUserId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setLoginUserId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setCurrentUserId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the avatar field under another name.
     */
    public String getHeadIcon() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public long getMessageType() {
        return type;
    }

    public long getMsgType() {
        return type;
    }

    public long getDiscussType() {
        return type;
    }

    public void setMsgType(long type) {
        this.type = type;
    }

    public void setDiscussType(long type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgContent(String content) {
        this.content = content;
    }

    public void setDiscussString(String content) {
        this.content = content;
    }

    public long getDuration() {
        return duration;
    }

    public long getVoiceDuration() {
        return duration;
    }

    public long getDiscussLength() {
        return duration;
    }

    public long getMsgLength() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMsgLength(long duration) {
        this.duration = duration;
    }

    public void setDiscussLength(long duration) {
        this.duration = duration;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getCreateTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setDiscussTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setCreateTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * setTimestamp and setSendTimestamp also write sendTime, so five setters share it and the last
     * call wins.
     */
    public void setTimestamp(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendTimestamp(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getReadState() {
        return readState;
    }

    public long getReadStatus() {
        return readState;
    }

    public void setReadState(long readState) {
        this.readState = readState;
    }

    public void setReadStatus(long readState) {
        this.readState = readState;
    }

    public long getSendState() {
        return sendState;
    }

    public void setSendState(long sendState) {
        this.sendState = sendState;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public long getAudioId() {
        return objId;
    }

    public long getObjId() {
        return objId;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public void setObjectId(long objId) {
        this.objId = objId;
    }

    /**
     * Writes objId like setObjId and setObjectId; a voice id and an object id are one value here.
     */
    public void setVoiceId(long objId) {
        this.objId = objId;
    }

    public String getAudioTitle() {
        return objName;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public void setObjectName(String objName) {
        this.objName = objName;
    }

    public void setVoiceName(String objName) {
        this.objName = objName;
    }

    public String getAudioCover() {
        return objCover;
    }

    public String getObjCover() {
        return objCover;
    }

    public void setObjCover(String objCover) {
        this.objCover = objCover;
    }

    public void setObjectCover(String objCover) {
        this.objCover = objCover;
    }

    /**
     * Fills the cover read by getAudioCover and getObjCover.
     */
    public void setVoicePic(String objCover) {
        this.objCover = objCover;
    }

    /**
     * Returns objPath, the attached object's path, not a separate voice field.
     */
    public String getVoiceUrl() {
        return objPath;
    }

    public String getObjPath() {
        return objPath;
    }

    public void setObjPath(String objPath) {
        this.objPath = objPath;
    }

    public void setObjectPath(String objPath) {
        this.objPath = objPath;
    }

    public void setVoicePath(String objPath) {
        this.objPath = objPath;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * Groups are keyed by text (a device group by its serial number), so a numeric id is kept
     * as its decimal text.
     */
    public void setGroupId(long groupId) {
        // For example, 1005 is stored as "1005", and a negative id keeps its minus sign.
        this.groupId = String.valueOf(groupId);
    }

    /**
     * Autoboxes the primitive duration, so the Long returned is never null.
     */
    public Long getAudioDuration() {
        return duration;
    }
}
