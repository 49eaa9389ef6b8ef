/*
 * Holds one album's data as a serializable bean, filled and read through many alias accessors so
 * that different callers can use their own names for the same field. Identity rests on albumId
 * alone: equals and hashCode ignore every other field. Sorting uses clickTime, larger values
 * first. A few setters write more than one field: setOrdered marks the album bought, and
 * setDlStatus writes both the download state and the type.
 */
package com.galvivan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An album as lists, detail pages and the device show it. The names callers use for the same value
 * (id/albumId, name/albumName, cover/coverUrl/albumPic, authorId/ownerId/producerId, ...) read and
 * write one field. Two albums are equal when their album ids are; the natural order is by click
 * time, latest first.
 */
public class Album implements Serializable, Comparable<Album> {

    /**
     * The only field equals and hashCode read, so two albums with the same id are equal whatever
     * their other fields; a new Album has id 0, so two albums never given an id are equal.
     */
    private long albumId;
    private String albumName;
    private String albumDesc;
    private String intro;
    /**
     * One cover URL behind getCoverUrl, getCover, getAlbumPic, getImageUrl, getHeadImage and
     * getHeadUrl, and their setters.
     */
    private String albumCover;
    private String dissertationName;
    /**
     * The author, also read as getAuthorId, getOwnerId, getProducerId and getFounderId.
     */
    private long userId;
    private String nickname;
    private String avatar;
    /**
     * Author level; readAlbum fills it with setLevel and albumValues stores it from
     * getProducerVipLevel.
     */
    private long level;
    private long verifyType;
    /**
     * Audio total; getAudioCount, getCount and getAudioNum read it, and setVoiceCount,
     * setTotalVoiceCount, setAudioCount and setCount write it.
     */
    private long voiceCount;
    /**
     * Count of new audio, read by getUpdateCount, getAudioUpdateCount and getNewCount and written
     * by setUpdateCount and setNewCount.
     */
    private long updateCount;
    private long lastItemId;
    private long onSalesCount;
    private long expectedCount;
    /**
     * getPrice and getOldPrice both return this; the discounted value is kept apart in
     * specialPrice.
     */
    private String price;
    private String specialPrice;
    /**
     * isDiscounted reads this flag alone; it is set independently of whether specialPrice holds a
     * value.
     */
    private boolean special;
    private boolean fine;
    /**
     * getSerialStatus returns this value; setFinishedStatus writes it.
     */
    private long finishedStatus;
    private boolean off;
    private boolean ordered;
    /**
     * Written by setType, setAlbumType and setDlStatus, so after setDlStatus getType returns the
     * download state.
     */
    private long type;
    private long itemType;
    private long payType;
    private long payStatus;
    /**
     * Only setOrdered writes this, together with ordered; isBought and isPurchased read it.
     */
    private boolean bought;
    /**
     * A number here; albumValues stores its decimal text.
     */
    private long createTime;
    private long lastUpdTime;
    /**
     * Display text returned by getUpdateTime; the numeric lastUpdTime is a separate field.
     */
    private String updateTimeText;
    private long flag;
    /**
     * The only input to compareTo.
     */
    private long clickTime;
    private long category;
    private long subscriberId;
    private long friendSubscribeCount;
    private long unreadCount;
    private long playCount;
    private boolean replyEnabled;
    private long subscribeCount;
    /**
     * Read as a boolean by isSubscribed and getSubscribeState, and as 1 or 0 by getSubscribed.
     */
    private boolean subscribed;
    /**
     * Returned by both getUsers and getUserList as the same reference, so changes made through
     * either getter reach this album.
     */
    private ArrayList<UserInfo> subscribeUsers;
    private List<UserInfo> team;
    private List<String> albumTag;
    private long star;
    /**
     * setWished and setWish both write this; isWished reads it.
     */
    private boolean wished;
    private String payNotes;
    private boolean hasStory;
    /**
     * Filled by setFreeVoices and returned by getAudios as the same list reference.
     */
    private List<AudioItem> audios;
    /**
     * Set by setHotComments, returned by getComments.
     */
    private List<Comment> comments;
    private double score;
    /**
     * Read and written only by getStatus and setStatus; setDlStatus does not touch it.
     */
    private long dlStatus;
    /**
     * Written by setDlStatus and setDownloadState, read by getDownloadState.
     */
    private long downloadState;
    private boolean selected;
    private boolean fromNotice;
    private long editable;
    private long deleteState;

    public long getAlbumId() {
        return albumId;
    }

    /**
     * Same value as getAlbumId; setId likewise writes albumId.
     */
    public long getId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getName() {
        return albumName;
    }

    /**
     * getAlbumName, getName, getText and getTitle all return the name; setAlbumName, setName and
     * setTitle write it.
     */
    public String getText() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setName(String albumName) {
        this.albumName = albumName;
    }

    public void setTitle(String albumName) {
        this.albumName = albumName;
    }

    /**
     * The description, also read as getSynopsis and getSign.
     */
    public String getDescription() {
        return albumDesc;
    }

    public String getSynopsis() {
        return albumDesc;
    }

    public void setAlbumDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public void setDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public void setDescription(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    public String getCoverUrl() {
        return albumCover;
    }

    public String getCover() {
        return albumCover;
    }

    public String getAlbumPic() {
        return albumCover;
    }

    public String getImageUrl() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setCoverUrl(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setAlbumPic(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getDissertationName() {
        return dissertationName;
    }

    public void setDissertationName(String dissertationName) {
        this.dissertationName = dissertationName;
    }

    public long getUserId() {
        return userId;
    }

    public long getAuthorId() {
        return userId;
    }

    public long getOwnerId() {
        return userId;
    }

    public long getProducerId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAuthorId(long userId) {
        this.userId = userId;
    }

    /**
     * nickname and avatar describe the author; the getAuthor, getProducer and getFounder accessors
     * read these same two fields.
     */
    public String getAuthorName() {
        return nickname;
    }

    public String getProducerName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAuthorPic() {
        return avatar;
    }

    public String getProducerAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public long getProducerVipLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setAuthorLevel(long level) {
        this.level = level;
    }

    public long getVerifyType() {
        return verifyType;
    }

    public long getAudioCount() {
        return voiceCount;
    }

    public long getCount() {
        return voiceCount;
    }

    public void setVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public void setTotalVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public void setAudioCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public long getUpdateCount() {
        return updateCount;
    }

    public long getAudioUpdateCount() {
        return updateCount;
    }

    public long getNewCount() {
        return updateCount;
    }

    public void setUpdateCount(long updateCount) {
        this.updateCount = updateCount;
    }

    public void setNewCount(long updateCount) {
        this.updateCount = updateCount;
    }

    public long getLastItemId() {
        return lastItemId;
    }

    public void setOnSalesCount(long onSalesCount) {
        this.onSalesCount = onSalesCount;
    }

    public void setExpectedCount(long expectedCount) {
        this.expectedCount = expectedCount;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAlbumPrice(String price) {
        this.price = price;
    }

    public String getDiscountPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public boolean isDiscounted() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setFine(boolean fine) {
        this.fine = fine;
    }

    public long getSerialStatus() {
        return finishedStatus;
    }

    public void setFinishedStatus(long finishedStatus) {
        this.finishedStatus = finishedStatus;
    }

    public boolean isOffShelf() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    /**
     * Keeps ordered and bought in step: setOrdered(true) makes isBought and isPurchased return
     * true.
     */
    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
        this.bought = ordered;
    }

    public long getType() {
        return type;
    }

    public long getAlbumType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setAlbumType(long type) {
        this.type = type;
    }

    public void setItemType(long itemType) {
        this.itemType = itemType;
    }

    public long getPayType() {
        return payType;
    }

    public void setPayStatus(long payStatus) {
        this.payStatus = payStatus;
    }

    public boolean isBought() {
        return bought;
    }

    public boolean isPurchased() {
        return bought;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdTime(long lastUpdTime) {
        this.lastUpdTime = lastUpdTime;
    }

    public String getUpdateTime() {
        return updateTimeText;
    }

    public void setUpdateTimeText(String updateTimeText) {
        this.updateTimeText = updateTimeText;
    }

    public void setUpdateTime(String updateTimeText) {
        this.updateTimeText = updateTimeText;
    }

    public long getFlag() {
        return flag;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public void setSubscriberId(long subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setFriendSubscribeCount(long friendSubscribeCount) {
        this.friendSubscribeCount = friendSubscribeCount;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    public boolean isReplyEnabled() {
        return replyEnabled;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    public long getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(long subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public ArrayList<UserInfo> getUsers() {
        return subscribeUsers;
    }

    public ArrayList<UserInfo> getUserList() {
        return subscribeUsers;
    }

    public void setSubscribeUsers(ArrayList<UserInfo> subscribeUsers) {
        this.subscribeUsers = subscribeUsers;
    }

    public List<UserInfo> getTeamUsers() {
        return team;
    }

    public void setTeam(List<UserInfo> team) {
        this.team = team;
    }

    public List<String> getTags() {
        return albumTag;
    }

    public void setAlbumTag(List<String> albumTag) {
        this.albumTag = albumTag;
    }

    public void setStar(long star) {
        this.star = star;
    }

    public boolean isWished() {
        return wished;
    }

    public void setWished(boolean wished) {
        this.wished = wished;
    }

    public void setWish(boolean wished) {
        this.wished = wished;
    }

    public String getPayNotes() {
        return payNotes;
    }

    public void setPayNotes(String payNotes) {
        this.payNotes = payNotes;
    }

    public boolean hasCreationStory() {
        return hasStory;
    }

    public void setHasStory(boolean hasStory) {
        this.hasStory = hasStory;
    }

    public List<AudioItem> getAudios() {
        return audios;
    }

    public void setFreeVoices(List<AudioItem> audios) {
        this.audios = audios;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setHotComments(List<Comment> comments) {
        this.comments = comments;
    }

    public double getScore() {
        return score;
    }

    public void setDlStatus(long dlStatus) {
        // setDlStatus(2) leaves both downloadState and type at 2, while dlStatus and getStatus are
        // unchanged.
        this.downloadState = dlStatus;
        // A device's local album keeps its download state as its type (2: on the device), as its screens read it.
        this.type = dlStatus;
    }

    public long getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(long downloadState) {
        this.downloadState = downloadState;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFromNotice(boolean fromNotice) {
        this.fromNotice = fromNotice;
    }

    /**
     * The natural order for sorting: most recently clicked first. An album whose click time was
     * never set has 0 and sorts after any positive time.
     */
    @Override
    public int compareTo(Album another) {
        // Descends by clickTime without subtraction, so large values cannot overflow: a clickTime
        // of 200 against 100 gives -1, placing the 200 album first. Equal times give 0 whatever
        // the ids.
        return clickTime < another.clickTime ? 1 : (clickTime > another.clickTime ? -1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; a subclass instance with
        // the same id counts as equal.
        if (!(o instanceof Album)) {
            return false;
        }
        Album other = (Album) o;
        return albumId == other.albumId;
    }

    /**
     * Consistent with equals, so albums work as HashMap keys and HashSet members keyed by id:
     * adding two albums with id 7 to a set keeps only the first.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, the same result as Long.hashCode;
        // e.g. id 5 gives 5, and equal ids always give equal hashes.
        return (int) (albumId ^ (albumId >>> 32));
    }

    public String getTitle() {
        return albumName;
    }

    public String getHeadImage() {
        return albumCover;
    }

    public void setHeadImage(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getHeadUrl() {
        return albumCover;
    }

    public void setImageUrl(String albumCover) {
        this.albumCover = albumCover;
    }

    public long getFounderId() {
        return userId;
    }

    public String getFounderName() {
        return nickname;
    }

    public String getFounderHead() {
        return avatar;
    }

    public String getSign() {
        return albumDesc;
    }

    public long getAudioNum() {
        return voiceCount;
    }

    public void setCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public long getSubscribeNum() {
        return subscribeCount;
    }

    /**
     * 1 when the logged-in user subscribed to this album, else 0.
     */
    public int getSubscribed() {
        return subscribed ? 1 : 0;
    }

    /**
     * The boolean twin of getSubscribed; setSubscribeState writes the same field as setSubscribed.
     */
    public boolean getSubscribeState() {
        return subscribed;
    }

    public void setSubscribeState(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Non-zero when the founder may edit the album.
     */
    public long getEditable() {
        return editable;
    }

    public void setEditable(long editable) {
        this.editable = editable;
    }

    /**
     * 1 when the album was deleted.
     */
    public long getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(long deleteState) {
        this.deleteState = deleteState;
    }

    /**
     * Returns dlStatus, not downloadState or type.
     */
    public long getStatus() {
        return dlStatus;
    }

    /**
     * Writes dlStatus only; downloadState and type keep their values.
     */
    public void setStatus(long dlStatus) {
        this.dlStatus = dlStatus;
    }
}
