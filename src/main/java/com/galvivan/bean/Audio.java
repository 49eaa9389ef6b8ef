/*
 * Carries one voice post as a serializable bean: the voice itself (path, length, size, price), its
 * author and forwarder, counters, pictures, labels and supports, and per-viewer flags such as
 * like, collect and vote state. Two Audio objects are equal exactly when their voiceId matches,
 * and hashCode uses only voiceId, so lists and hash sets treat copies of the same voice as one.
 * getCreateTime does not simply return the stored string: it rebuilds createTime from releaseTime
 * and the current clock on each call. toString prints most of the fields.
 */
package com.galvivan.bean;

import com.galvivan.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the members; changing them makes
 * serialized forms of the earlier shape fail to load. Serializing also needs each Support and
 * AudioPictures in supportList and picList to be Serializable.
 */
public class Audio implements Serializable {
    private long forwardUserId;
    private String forwardNickname;
    private long voiceType;
    private String forwardAvatar;
    private long forwardLevel;
    private String forwardComment;
    private String nickname;
    /**
     * The sole identity used by equals and hashCode; changing it while the object sits in a
     * HashSet or serves as a HashMap key leaves it in the wrong bucket, so lookups miss it.
     */
    private long voiceId;
    private long userId;
    private String voiceName;
    private String voicePath;
    private long voiceLength;
    private String voiceDesc;
    private long forwardCount;
    private long likeCount;
    private long commentCount;
    private long groupId;
    /**
     * A String id kept beside the long groupId; the two are set separately.
     */
    private String hwGroupId;
    private long status;
    /**
     * Read by getCreateTime as seconds: it is multiplied by 1000 there to match the milliseconds
     * of Date.getTime().
     */
    private long releaseTime;
    /**
     * Overwritten by each getCreateTime call, so a value passed to setCreateTime is seen only by
     * toString, and only until the next getCreateTime.
     */
    private String createTime;
    private String avatar;
    private boolean isNative=false;
    private long voiceSize;
    private String audioImage;
    private boolean isSelceted=false;
    private boolean downLoadSave=false;//记录是否已经下载
    private long level;
    /**
     * These start at 0, and formPageName at the text unknown, so reads before any setter give
     * these values rather than null.
     */
    private long playedTime = 0;//播放时间
    private long albumId = 0;//专辑ID
    private String formPageName = "unknown";
    /**
     * Null until setLargePic, unlike label and picList, which start as empty lists; smallPic
     * behaves the same way.
     */
    private List<String> largePic;

    public Long getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Long downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Boxed Long, so getDownloadStatus returns null until set; unboxing that into a long throws
     * NullPointerException.
     */
    private Long downloadStatus;

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    private boolean isCustom;

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    private int orderBy;

    /**
     * An int kept apart from the long voiceLength; neither is derived from the other.
     */
    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }
    private int voiceTime;
    /**
     * Public and pre-filled with an empty list, so callers can add without a null check;
     * setSupportList replaces the list itself, and after setSupportList(null) the field is null.
     */
    public LinkedList<Support> supportList = new LinkedList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Audio audio = (Audio) o;

        return voiceId == audio.voiceId;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of voiceId into the low 32 with XOR, the same result
        // Long.hashCode gives. Example: voiceId 5 hashes to 5; voiceId 4294967301 (2^32 + 5)
        // becomes 4294967300 after XOR with 1, and the int cast keeps 4.
        return (int) (voiceId ^ (voiceId >>> 32));
    }

    public int getRelType() {
        return relType;
    }

    public void setRelType(int relType) {
        this.relType = relType;
    }

    private int relType;//支持类型
    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    /**
     * Prices are doubles, so amounts carry binary rounding; nothing here links isFree to a zero
     * price or specialPrice to voicePrice.
     */
    private boolean isFree;
    private boolean isOrder;
    private double voicePrice;
    private double specialPrice;

    public double getVoicePrice() {
        return voicePrice;
    }

    public void setVoicePrice(double voicePrice) {
        this.voicePrice = voicePrice;
    }

    public long getPayCount() {
        return payCount;
    }

    public void setPayCount(long payCount) {
        this.payCount = payCount;
    }

    private long payCount;



    public List<String> getLabel() {
        return label;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    /**
     * Public field that starts as an empty ArrayList; getLabel returns this same list, so changes
     * made through it affect the Audio.
     */
    public List<String> label = new ArrayList<>();

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    private long ownerId;


    public List<String> getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(List<String> smallPic) {
        this.smallPic = smallPic;
    }

    private List<String> smallPic;


    public List<String> getLargePic() {
        return largePic;
    }

    public void setLargePic(List<String> largePic) {
        this.largePic = largePic;
    }

    /**
     * A boolean kept apart from the int like_state below; setting one doesn't change the other, so
     * code reading like state must pick one of the two.
     */
    private boolean likeState;

    public boolean isLikeState() {
        return likeState;
    }

    public void setLikeState(boolean likeState) {
        this.likeState = likeState;
    }

    public long getForwardUserId() {
        return forwardUserId;
    }

    public void setForwardUserId(long forwardUserId) {
        this.forwardUserId = forwardUserId;
    }
    /**
     * A long here, while CircleMember's follow_state is a boolean.
     */
    private long follow_state;
    private boolean isPublic;
    private  boolean collected;

   public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * Kept apart from voteCount; setting the flag doesn't change the count.
     */
    private boolean isVote;
    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public String getForwardNickname() {
        return forwardNickname;
    }

    public void setForwardNickname(String forwardNickname) {
        this.forwardNickname = forwardNickname;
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

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVoiceDesc() {
        return voiceDesc;
    }

    public void setVoiceDesc(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public String getForwardAvatar() {
        return forwardAvatar;
    }

    public void setForwardAvatar(String forwardAvatar) {
        this.forwardAvatar = forwardAvatar;
    }

    public long getForwardLevel() {
        return forwardLevel;
    }

    public void setForwardLevel(long forwardLevel) {
        this.forwardLevel = forwardLevel;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    private long playCount;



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

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getCreateTime() {
        Date date = new Date();
        // Calls TimeUtils.timeFormate with releaseTime in milliseconds and the current time,
        // stores the result in createTime and returns it; since the clock is an input, calls at
        // different moments pass different arguments, and each call changes the object.
        createTime = TimeUtils.timeFormate(releaseTime * 1000, date.getTime());
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean aNative) {
        this.isNative = aNative;
    }

    public long getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public String getAudioImage() {
        return audioImage;
    }

    public void setAudioImage(String audioImage) {
        this.audioImage = audioImage;
    }

    public boolean isSelceted() {
        return isSelceted;
    }

    public void setSelceted(boolean selceted) {
        isSelceted = selceted;
    }

    public boolean isDownLoadSave() {
        return downLoadSave;
    }

    public void setDownLoadSave(boolean downLoadSave) {
        this.downLoadSave = downLoadSave;
    }

    public String getForwardComment() {
        return forwardComment;
    }

    public void setForwardComment(String forwardComment) {
        this.forwardComment = forwardComment;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getFormPageName() {
        return formPageName;
    }

    public void setFormPageName(String formPageName) {
        this.formPageName = formPageName;
    }

    public long getFollow_state() {
        return follow_state;
    }

    public void setFollow_state(long follow_state) {
        this.follow_state = follow_state;
    }

    public String getVoiceTitle() {
        return voiceTitle;
    }

    public void setVoiceTitle(String voiceTitle) {
        this.voiceTitle = voiceTitle;
    }

    /**
     * voiceTitle is separate from voiceName; neither accessor falls back to the other.
     */
    private long msgId;
    private String voiceTitle;

    /**
     * 是否公开
     */
    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(long voiceType) {
        this.voiceType = voiceType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }



    public int getForward_share_state() {
        return forward_share_state;
    }

    public void setForward_share_state(int forward_share_state) {
        this.forward_share_state = forward_share_state;
    }

    public int getLike_state() {
        return like_state;
    }

    public void setLike_state(int like_state) {
        this.like_state = like_state;
    }

    private int forward_share_state;
    private int like_state;
    public ArrayList<AudioPictures> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<AudioPictures> picList) {
        this.picList = picList;
    }

    /**
     * Public and initialized to an empty ArrayList like label; getPicList hands out this list
     * itself.
     */
    public ArrayList<AudioPictures> picList = new ArrayList<>();

    public LinkedList<Support> getSupportList() {
        return supportList;
    }

    public void setSupportList(LinkedList<Support> supportList) {
        this.supportList = supportList;
    }

    public String getHwGroupId() {
        return hwGroupId;
    }

    public void setHwGroupId(String hwGroupId) {
        this.hwGroupId = hwGroupId;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    private long voteCount;

    public double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    @Override
    public String toString() {
        // Prints createTime as stored, without calling getCreateTime, so it shows the last
        // computed or set text, or null. Some fields are left out, among them ownerId, albumId,
        // playedTime, supportList, label, smallPic and voteCount. picList and largePic print
        // through their own toString.
        return "Audio{" +
                "forwardUserId=" + forwardUserId +
                ", forwardNickname='" + forwardNickname + '\'' +
                ", voiceType=" + voiceType +
                ", forwardAvatar='" + forwardAvatar + '\'' +
                ", forwardLevel=" + forwardLevel +
                ", forwardComment='" + forwardComment + '\'' +
                ", nickname='" + nickname + '\'' +
                ", voiceId=" + voiceId +
                ", userId=" + userId +
                ", voiceName='" + voiceName + '\'' +
                ", voicePath='" + voicePath + '\'' +
                ", voiceLength=" + voiceLength +
                ", voiceDesc='" + voiceDesc + '\'' +
                ", forwardCount=" + forwardCount +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", groupId=" + groupId +
                ", hwGroupId='" + hwGroupId + '\'' +
                ", status=" + status +
                ", releaseTime=" + releaseTime +
                ", createTime='" + createTime + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isNative=" + isNative +
                ", voiceSize=" + voiceSize +
                ", audioImage='" + audioImage + '\'' +
                ", isSelceted=" + isSelceted +
                ", downLoadSave=" + downLoadSave +
                ", level=" + level +
                ", largePic=" + largePic +
                ", voiceTitle='" + voiceTitle + '\'' +
                ", forward_share_state=" + forward_share_state +
                ", like_state=" + like_state +
                ", picList=" + picList +
                ", isPublic=" + isPublic +
                ", msgId=" + msgId +
                ", isFree=" + isFree +
                ", isOrder=" + isOrder +
                ", voicePrice=" + voicePrice +
                ", specialPrice=" + specialPrice +
                ", payCount=" + payCount +
                ", relType=" + relType +
                ", orderBy=" + orderBy +
                ", playCount=" + playCount +
                '}';
    }
}
