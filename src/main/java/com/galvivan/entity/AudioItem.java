/*
 * Carries one voice through lists, the player, downloads and local storage: ids, texts, file and
 * picture locations, author and forwarder data, counters, purchase and download flags, and
 * per-screen UI state. Most accessors are aliases over a single field, but setFree, setOrdered,
 * setOrder, setCached and setDlStatus each write two or three fields, so readers of the linked
 * fields see the change. Items are built empty and filled by setters, read from a JSON object, or
 * copied from bean.Audio through from. equals and hashCode use only voiceId, so hash sets and list
 * lookups treat items with one id as the same voice.
 */
package com.galvivan.entity;

import com.galvivan.bean.Audio;
import com.galvivan.bean.LaudUser;
import com.galvivan.model.PicItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One voice (audio) as lists, players, downloads and the device show it. Names that callers use
 * for the same value (id/voiceId/audioId, title/name/voiceName, url/voicePath, ...) read and write
 * one field. Two items are equal when their voice ids are.
 */
public class AudioItem implements Serializable {

    private long recordKey;
    /**
     * Identity of the voice. getId, getAudioId, getRecordId and getSerial return it, setId and
     * setAudioId write it, and equals and hashCode look at nothing else.
     */
    private long voiceId;
    private String voiceName;
    private String voiceDesc;
    /**
     * getVoiceType, getAudioType and getMediaType all return this; there is no separate media
     * type.
     */
    private long voiceType;
    /**
     * getDuration, getLength, getTimeLength and getAudioTime all return this, and setDuration and
     * setVoiceTime write it, so each of them replaces the value the others set.
     */
    private long voiceLength;
    /**
     * The location the audio plays from. All eight path and URL getters return it, and setVoiceUrl
     * and setFilePath also write it, so setting a local file path replaces a remote URL. localPath
     * is a separate field that none of these read.
     */
    private String voicePath;
    /**
     * One cover image. getCoverUrl, getPicUrl, getImagePath and similar getters return it, and
     * seven setters, including setCover and setCoverPath, write it.
     */
    private String voicePic;
    /**
     * Small pictures, held by reference. Setters store the list they are given and the seven
     * getters return that same list, so changes the caller makes to it later show here.
     */
    private List<String> voicePics;
    /**
     * Large pictures, read only through getBigPicList and written by setLargeVoicePics or
     * setLargePics.
     */
    private List<String> largeVoicePics;
    private long voiceSize;
    private long userId;
    /**
     * The author's display name. getUserName and getAuthor return it, and setUserNickname writes
     * it.
     */
    private String nickname;
    private String avatar;
    /**
     * getVipLevel, getVerifyLevel and getUserIdentify return this same number, so they cannot
     * differ.
     */
    private long level;
    private long groupId;
    private long liveId;
    /**
     * getLiveState and getUserLiveState return this and setLive writes it. It is kept apart from
     * liveId.
     */
    private long liveStatus;
    /**
     * Shared with getListenCount and setListenCount.
     */
    private long playCount;
    /**
     * Also read and written as the praise count.
     */
    private long likeCount;
    private long commentCount;
    private long forwardCount;
    /**
     * A boolean read by getLikeState and isLiked. likeFlag is a separate number, and setLikeFlag
     * writes it without touching this.
     */
    private boolean likeState;
    private long likeFlag;
    private boolean publicState;
    /**
     * The forwarder's name, avatar, level and comment each have a field of their own, kept apart
     * from the author's fields, with alias getters.
     */
    private long forwardUserId;
    private String forwardNickname;
    private String forwardAvatar;
    private long forwardLevel;
    private String forwardComment;
    /**
     * A boxed Long, unlike the other ids, so it starts as null. A caller that unboxes the result
     * of getForwardAudioId must check for null first.
     */
    private Long forwardAudioId;
    /**
     * The share fields are written by setters only and are independent of the forward fields. For
     * example, setShareComment does not change getForwardComment.
     */
    private String shareComment;
    private long shareUserId;
    private String shareUserName;
    private String shareUserAvatar;
    private long shareVoiceType;
    private long shareVoiceSource;
    private long voiceSource;
    /**
     * setFree also copies this into audition, which has no setter of its own.
     */
    private boolean free;
    /**
     * setOrdered and setOrder also copy this into bought.
     */
    private boolean ordered;
    private long orderBy;
    /**
     * One time value shared by release, create, publish, share and plain time. Five getters read
     * it, and setReleaseTime, setCreateTime and setShareTime all overwrite it.
     */
    private long releaseTime;
    private boolean local;
    private boolean collected;
    private boolean downloaded;
    private long favoriteId;
    private long albumId;
    /**
     * Price as text, written by setPrice or setVoicePrice. specialPrice is a separate string.
     */
    private String price;
    private String specialPrice;
    private boolean fromSection;
    private boolean albumVoice;
    private long itemType;
    private boolean cached;
    /**
     * Where playback was started from. Seven getters and four setters share this one string.
     */
    private String source;
    private boolean inAlbum;
    private boolean playable;
    private long markState;
    private long listedState;
    private boolean haveSubtitle;
    private long paid;
    private List<LaudUser> likeUsers;
    private List<String> tags;
    private String serialNum;
    /**
     * isPreExist also reads this, so marking a voice custom makes it count as pre-existing on the
     * album add screen.
     */
    private boolean custom;
    private long appVoiceType;
    private long dlStatus;
    private long listType;
    private long voteCount;
    private boolean voted;
    private boolean bought;
    private boolean audition;
    private long sourceType;
    private long subType;
    /**
     * Held as an int, while setType takes a long and narrows it.
     */
    private int type;
    private boolean added;
    /**
     * Per-row UI flags. selected and checked each have their own getter and setter and do not
     * affect each other.
     */
    private boolean selected;
    private boolean checked;
    private boolean disabled;
    /**
     * setDlStatus fills downloadState, downloadStatus and status together. setDownloadState and
     * setDownloadStatus each write only their own field, after which the three can differ.
     */
    private long downloadState;
    private long downloadStatus;
    private long status;
    private long progress;
    private long playedTime;
    private long playStatus;
    private boolean shared;
    private boolean replay;
    private long payType;
    private long shareStatus;
    private long msgId;
    private long listId;
    private long startMode;
    private long category;
    private boolean downloadable;
    /**
     * Written by the ArrayList<PicItem> overload of setPics, not by the List<String> overload that
     * fills voicePics. The argument's static type picks the overload.
     */
    private ArrayList<PicItem> picItems;
    private String localPath;
    private long relType;
    private long playType;
    private long playerType;

    public long getRecordKey() {
        return recordKey;
    }

    public long getVoiceId() {
        return voiceId;
    }

    public long getId() {
        return voiceId;
    }

    public long getAudioId() {
        return voiceId;
    }

    /**
     * Returns voiceId, not recordKey, despite the similar name.
     */
    public long getRecordId() {
        return voiceId;
    }

    public long getSerial() {
        return voiceId;
    }

    public long getMediaType() {
        return voiceType;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
    }

    public void setId(long voiceId) {
        this.voiceId = voiceId;
    }

    public void setAudioId(long voiceId) {
        this.voiceId = voiceId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getTitle() {
        return voiceName;
    }

    public String getName() {
        return voiceName;
    }

    public String getAudioName() {
        return voiceName;
    }

    public String getContentName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setTitle(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setAudioName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setContentName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceDesc() {
        return voiceDesc;
    }

    /**
     * getDescription, getContent, getText and getVoiceAbstract all return voiceDesc.
     */
    public String getDescription() {
        return voiceDesc;
    }

    public String getContent() {
        return voiceDesc;
    }

    public String getText() {
        return voiceDesc;
    }

    public String getVoiceAbstract() {
        return voiceDesc;
    }

    public void setVoiceDesc(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public long getVoiceType() {
        return voiceType;
    }

    public long getAudioType() {
        return voiceType;
    }

    public void setVoiceType(long voiceType) {
        this.voiceType = voiceType;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public long getDuration() {
        return voiceLength;
    }

    public long getLength() {
        return voiceLength;
    }

    public long getTimeLength() {
        return voiceLength;
    }

    public long getAudioTime() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setDuration(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setVoiceTime(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getUrl() {
        return voicePath;
    }

    public String getAudioUrl() {
        return voicePath;
    }

    public String getPlayUrl() {
        return voicePath;
    }

    public String getVoiceUrl() {
        return voicePath;
    }

    public String getMusicUrl() {
        return voicePath;
    }

    public String getPath() {
        return voicePath;
    }

    public String getAudioPath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVoiceUrl(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setFilePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoicePic() {
        return voicePic;
    }

    public String getCoverUrl() {
        return voicePic;
    }

    public String getPicUrl() {
        return voicePic;
    }

    public String getPictureUrl() {
        return voicePic;
    }

    public String getImageUrl() {
        return voicePic;
    }

    public String getImagePath() {
        return voicePic;
    }

    public String getAudioPhoto() {
        return voicePic;
    }

    public void setVoicePic(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setCoverUrl(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setCoverPic(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setCover(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setPictureUrl(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setCoverPath(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setImagePath(String voicePic) {
        this.voicePic = voicePic;
    }

    public List<String> getVoicePics() {
        return voicePics;
    }

    public List<String> getPicList() {
        return voicePics;
    }

    public List<String> getPics() {
        return voicePics;
    }

    public List<String> getImages() {
        return voicePics;
    }

    public List<String> getImageUrls() {
        return voicePics;
    }

    public List<String> getPhotos() {
        return voicePics;
    }

    public List<String> getImageList() {
        return voicePics;
    }

    public void setVoicePics(List<String> voicePics) {
        this.voicePics = voicePics;
    }

    public void setPicList(List<String> voicePics) {
        this.voicePics = voicePics;
    }

    public void setPics(List<String> voicePics) {
        this.voicePics = voicePics;
    }

    public void setImages(List<String> voicePics) {
        this.voicePics = voicePics;
    }

    public void setPicUrls(List<String> voicePics) {
        this.voicePics = voicePics;
    }

    public List<String> getBigPicList() {
        return largeVoicePics;
    }

    public void setLargeVoicePics(List<String> largeVoicePics) {
        this.largeVoicePics = largeVoicePics;
    }

    public void setLargePics(List<String> largeVoicePics) {
        this.largeVoicePics = largeVoicePics;
    }

    /**
     * getFileSize and getAudioSize return this same size.
     */
    public long getVoiceSize() {
        return voiceSize;
    }

    public long getFileSize() {
        return voiceSize;
    }

    public long getAudioSize() {
        return voiceSize;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The author's id; setAuthorId writes the same userId.
     */
    public long getOwnerId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAuthorId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the nickname, as getAuthor does; there is no separate user name field.
     */
    public String getUserName() {
        return nickname;
    }

    public String getAuthor() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns avatar, as getUserHeadPic, getUserPic and getHeadUrl do.
     */
    public String getUserHead() {
        return avatar;
    }

    public String getUserHeadPic() {
        return avatar;
    }

    public String getUserPic() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public void setUserAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getLevel() {
        return level;
    }

    public long getVipLevel() {
        return level;
    }

    public long getVerifyLevel() {
        return level;
    }

    public long getUserIdentify() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getLiveId() {
        return liveId;
    }

    public long getLiveStatus() {
        return liveStatus;
    }

    public long getLiveState() {
        return liveStatus;
    }

    public long getUserLiveState() {
        return liveStatus;
    }

    public void setLiveStatus(long liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setLive(long liveStatus) {
        this.liveStatus = liveStatus;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getListenCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setListenCount(long playCount) {
        this.playCount = playCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getPraiseCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setPraiseCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    /**
     * Returns commentCount, as getReportCommentCount does, not a separate reply total.
     */
    public long getReplayCount() {
        return commentCount;
    }

    public long getReportCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getForwardCount() {
        return forwardCount;
    }

    /**
     * Forward and share counts are one number: this getter and setShareCount both use
     * forwardCount.
     */
    public long getShareCount() {
        return forwardCount;
    }

    public void setForwardCount(long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public void setShareCount(long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public boolean getLikeState() {
        return likeState;
    }

    public boolean isLiked() {
        return likeState;
    }

    public void setLikeState(boolean likeState) {
        this.likeState = likeState;
    }

    public void setLiked(boolean likeState) {
        this.likeState = likeState;
    }

    public void setLikeFlag(long likeFlag) {
        this.likeFlag = likeFlag;
    }

    /**
     * Reads publicState, which setPublicState or setPublic writes.
     */
    public boolean isPublic() {
        return publicState;
    }

    public void setPublicState(boolean publicState) {
        this.publicState = publicState;
    }

    public void setPublic(boolean publicState) {
        this.publicState = publicState;
    }

    /** A group's voice is listed with its share time, the time its lists show. */
    public long getShareTime() {
        return releaseTime;
    }

    /**
     * Writes releaseTime, so it also changes what getReleaseTime, getCreateTime and getTime
     * return. The last of these setters to run wins.
     */
    public void setShareTime(long shareTime) {
        this.releaseTime = shareTime;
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

    public String getForwardUserName() {
        return forwardNickname;
    }

    public void setForwardNickname(String forwardNickname) {
        this.forwardNickname = forwardNickname;
    }

    public String getForwardAvatar() {
        return forwardAvatar;
    }

    public String getForwardUserHeadPic() {
        return forwardAvatar;
    }

    public void setForwardAvatar(String forwardAvatar) {
        this.forwardAvatar = forwardAvatar;
    }

    public long getForwardLevel() {
        return forwardLevel;
    }

    public long getForwardUserIdentify() {
        return forwardLevel;
    }

    public void setForwardLevel(long forwardLevel) {
        this.forwardLevel = forwardLevel;
    }

    public String getForwardComment() {
        return forwardComment;
    }

    public String getForwardContent() {
        return forwardComment;
    }

    public void setForwardComment(String forwardComment) {
        this.forwardComment = forwardComment;
    }

    public Long getForwardAudioId() {
        return forwardAudioId;
    }

    public void setShareComment(String shareComment) {
        this.shareComment = shareComment;
    }

    public void setShareContent(String shareComment) {
        this.shareComment = shareComment;
    }

    public void setShareUserId(long shareUserId) {
        this.shareUserId = shareUserId;
    }

    public void setShareUserName(String shareUserName) {
        this.shareUserName = shareUserName;
    }

    public void setShareUserAvatar(String shareUserAvatar) {
        this.shareUserAvatar = shareUserAvatar;
    }

    public void setShareVoiceType(long shareVoiceType) {
        this.shareVoiceType = shareVoiceType;
    }

    public void setShareVoiceSource(long shareVoiceSource) {
        this.shareVoiceSource = shareVoiceSource;
    }

    public long getVoiceSource() {
        return voiceSource;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Keeps audition equal to free. isAudition has no other writer, so audition changes only
     * through here.
     */
    public void setFree(boolean free) {
        this.free = free;
        this.audition = free;
    }

    public boolean isOrdered() {
        return ordered;
    }

    /**
     * An ordered voice also counts as bought, so isBought, isPurchased and isPaidAudio turn true
     * with it. setBought and setInBoughtList, by contrast, change bought alone and leave isOrdered
     * as it was.
     */
    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
        this.bought = ordered;
    }

    /**
     * Makes the same two writes as setOrdered.
     */
    public void setOrder(boolean ordered) {
        this.ordered = ordered;
        this.bought = ordered;
    }

    public long getOrderBy() {
        return orderBy;
    }

    /**
     * Returns the orderBy number, not the ordered flag that isOrdered reads.
     */
    public long getOrder() {
        return orderBy;
    }

    public void setOrderBy(long orderBy) {
        this.orderBy = orderBy;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public long getCreateTime() {
        return releaseTime;
    }

    public long getPublishTime() {
        return releaseTime;
    }

    public long getTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setCreateTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * Reads local, which setLocal writes; it does not look at localPath.
     */
    public boolean isLocalAudio() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * collected is a flag separate from favoriteId and collectTime, which have setters of their
     * own.
     */
    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Writes downloaded alone; cached keeps its value.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVoicePrice(String price) {
        this.price = price;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public void setFromSection(boolean fromSection) {
        this.fromSection = fromSection;
    }

    public void setAlbumVoice(boolean albumVoice) {
        this.albumVoice = albumVoice;
    }

    public long getItemType() {
        return itemType;
    }

    public void setItemType(long itemType) {
        this.itemType = itemType;
    }

    /**
     * A cached voice is also marked downloaded, so isDownloaded follows it. setDownloaded alone
     * leaves cached unchanged.
     */
    public void setCached(boolean cached) {
        this.cached = cached;
        this.downloaded = cached;
    }

    public String getSource() {
        return source;
    }

    public String getSourceTag() {
        return source;
    }

    public String getPlayFrom() {
        return source;
    }

    public String getFromActivity() {
        return source;
    }

    public String getPlaySource() {
        return source;
    }

    public String getSourcePage() {
        return source;
    }

    public String getFromWhere() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourcePage(String source) {
        this.source = source;
    }

    public void setFromPage(String source) {
        this.source = source;
    }

    public void setFrom(String source) {
        this.source = source;
    }

    public void setInAlbum(boolean inAlbum) {
        this.inAlbum = inAlbum;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    /**
     * Writes playable, the same field as setPlayable.
     */
    public void setCanPlay(boolean playable) {
        this.playable = playable;
    }

    public void setMarkState(long markState) {
        this.markState = markState;
    }

    /**
     * Writes the same field as setMarkState.
     */
    public void setMarked(long markState) {
        this.markState = markState;
    }

    public void setListedState(long listedState) {
        this.listedState = listedState;
    }

    public void setHaveSubtitle(boolean haveSubtitle) {
        this.haveSubtitle = haveSubtitle;
    }

    public void setPaid(long paid) {
        this.paid = paid;
    }

    public void setLikeUsers(List<LaudUser> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public long getAppVoiceType() {
        return appVoiceType;
    }

    public void setAppVoiceType(long appVoiceType) {
        this.appVoiceType = appVoiceType;
    }

    /**
     * One code fills all three status fields, so getDownloadState, getDownloadStatus and getStatus
     * agree. For example, setDlStatus(2) makes each of them return 2.
     */
    public void setDlStatus(long dlStatus) {
        this.downloadState = dlStatus;
        this.downloadStatus = dlStatus;
        this.status = dlStatus;
    }

    public long getListType() {
        return listType;
    }

    public void setListType(long listType) {
        this.listType = listType;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public boolean isBought() {
        return bought;
    }

    /**
     * Reads bought, not the paid number that setPaid writes.
     */
    public boolean isPurchased() {
        return bought;
    }

    public boolean isPaidAudio() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public void setInBoughtList(boolean bought) {
        this.bought = bought;
    }

    /**
     * True only after setFree(true), since setFree is the only method that writes audition.
     */
    public boolean isAudition() {
        return audition;
    }

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public long getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    /**
     * The cast keeps the low 32 bits. For example, 4294967298 (2^32 + 2) is stored as 2, and
     * 2147483648 is stored as -2147483648.
     */
    public void setType(long type) {
        this.type = (int) type;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public long getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(long downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Autoboxes the primitive field, so the returned Long is never null. When no status has been
     * set it is 0.
     */
    public Long getDownloadStatus() {
        return (Long) downloadStatus;
    }

    public void setDownloadStatus(long downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Among the methods here, only setDlStatus writes status, so this returns the last code passed
     * there.
     */
    public long getStatus() {
        return status;
    }

    /** The album add screen marks a voice already in the custom play list as there before (pre-existing). */
    public boolean isPreExist() {
        return custom;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** Milliseconds played before, from which playback resumes. */
    public long getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public void setPlayStatus(long playStatus) {
        this.playStatus = playStatus;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public void setPayType(long payType) {
        this.payType = payType;
    }

    public void setShareStatus(long shareStatus) {
        this.shareStatus = shareStatus;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public long getStartMode() {
        return startMode;
    }

    public long getCategory() {
        return category;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getRelType() {
        return relType;
    }

    public void setRelType(long relType) {
        this.relType = relType;
    }

    public long getPlayType() {
        return playType;
    }

    public long getPlayerType() {
        return playerType;
    }

    /**
     * The overload of setPics chosen for an ArrayList<PicItem>. It fills picItems and leaves
     * voicePics alone.
     */
    public void setPics(ArrayList<PicItem> picItems) {
        this.picItems = picItems;
    }

    /**
     * Extra per-screen state: a list of voice URLs, the time of collecting, and whether and how
     * far this row is playing.
     */
    private List<String> voiceUrlList;
    private long collectTime;
    private boolean playing;
    private int playPosition;

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setVoiceUrlList(List<String> voiceUrlList) {
        this.voiceUrlList = voiceUrlList;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * The older lists hold bean.Audio; the player and its play list work on AudioItem.
     */
    public static AudioItem from(Audio source) {
        // Copies id, name, description, path, length, type, pictures, author, level, four
        // counters, forwarder id, release time and album id. Every other field keeps its default,
        // so flags such as bought or downloaded start false.
        AudioItem audio = new AudioItem();
        audio.setVoiceId(source.getVoiceId());
        audio.setVoiceName(source.getVoiceName());
        audio.setVoiceDesc(source.getVoiceDesc());
        audio.setVoicePath(source.getVoicePath());
        audio.setVoiceLength(source.getVoiceLength());
        audio.setVoiceType(source.getVoiceType());
        // The source's audio image becomes the single cover, and its small pictures become the
        // picture list, stored as the source returns them.
        audio.setVoicePic(source.getAudioImage());
        audio.setVoicePics(source.getSmallPic());
        audio.setUserId(source.getUserId());
        audio.setNickname(source.getNickname());
        audio.setAvatar(source.getAvatar());
        audio.setLevel(source.getLevel());
        audio.setPlayCount(source.getPlayCount());
        audio.setLikeCount(source.getLikeCount());
        audio.setCommentCount(source.getCommentCount());
        audio.setForwardCount(source.getForwardCount());
        audio.setForwardUserId(source.getForwardUserId());
        audio.setReleaseTime(source.getReleaseTime());
        audio.setAlbumId(source.getAlbumId());
        return audio;
    }

    /**
     * List form of from. The result is a new ArrayList of new items, so changing it does not touch
     * the source list or its elements.
     */
    public static ArrayList<AudioItem> from(List<? extends Audio> sources) {
        // Keeps input order, with one item per source. An empty list gives an empty ArrayList, and
        // a null list or a null element throws NullPointerException.
        ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
        for (Audio source : sources) {
            // Each element goes through the single-item from, so the same fields are copied and
            // the rest stay at their defaults.
            audios.add(from(source));
        }
        return audios;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first. A null argument fails the instanceof check and yields false.
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        // The cast cannot fail after the instanceof check. A subclass instance with the same id
        // also passes and compares equal, whatever its names or flags.
        AudioItem other = (AudioItem) o;
        return voiceId == other.voiceId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, so equal ids hash
        // alike. For example, voiceId 5 gives 5, and 4294967297 (2^32 + 1) gives low 1 XOR high 1,
        // which is 0.
        return (int) (voiceId ^ (voiceId >>> 32));
    }

    /**
     * Whether this row's audio is being played (set by the older album screen's play-all).
     */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Where playback has got to, in ms (kept by the older square screen while it plays).
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    private String listTag;

    /**
     * Leaves every field at its default (0, false or null) for callers to fill through setters, as
     * from does.
     */
    public AudioItem() {
    }

    /**
     * An item of the older screens' JSON lists (rf_id is the forwarding user).
     */
    public AudioItem(org.json.JSONObject json) {
        // optLong and optString give 0 and an empty string for a missing key, so a sparse object
        // still builds. Only these fifteen keys are read, and every other field keeps its default.
        voiceId = json.optLong("voice_id");
        forwardUserId = json.optLong("rf_id");
        voiceName = json.optString("voice_name");
        voiceDesc = json.optString("voice_desc");
        voicePath = json.optString("voice_path");
        // voice_pic fills only the single cover; voicePics stays null here.
        voicePic = json.optString("voice_pic");
        voiceLength = json.optLong("voice_length");
        userId = json.optLong("user_id");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        level = json.optLong("level");
        playCount = json.optLong("play_count");
        likeCount = json.optLong("like_count");
        commentCount = json.optLong("comment_count");
        forwardCount = json.optLong("forward_count");
    }

    /** The older screens' name of the list this item was loaded in. */
    public String getListTag() {
        return listTag;
    }

    public void setListTag(String listTag) {
        this.listTag = listTag;
    }
}
