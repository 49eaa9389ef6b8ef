/*
 * Holds one album as a serializable bean: identity and owner, user name, avatar and level,
 * counters, prices and sale flags, tags, participant users, free audio and hot comments, mostly as
 * plain getter and setter pairs. A few fields are exposed under two accessor names that read and
 * write one shared value. compareTo orders albums by clickTime, largest first, and toEntity copies
 * a few fields into a new entity-layer Album.
 */
package com.galvivan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class's members; adding, removing
 * or retyping a member changes it, and serialized forms of the earlier shape stop loading.
 * Serializing also needs every object reachable through the list fields to be Serializable, or
 * writeObject throws NotSerializableException.
 */
public class Album implements Serializable, Comparable<Album> {
    /**
     * Read and written by both getAlbumId/setAlbumId and getAlbum_id/setAlbum_id; either pair
     * changes this one value.
     */
    private long album_id;//id
    /**
     * Reached through both getUserId/setUserId and getUser_id/setUser_id.
     */
    private long user_id;//用户id
    private String user_name;//用户呢称
    private String user_avatar;//头像
    private long user_level;//用户等级
    private String album_name;//专辑名
    private String album_dissertation_name;
    private String album_desc;
    private String album_cover;//封面
    private long create_time;//创建时间
    private long album_voice_count;//语音数量
    /**
     * Kept apart from album_voice_count; nothing here derives one from the other.
     */
    private long update_voice_count;
    private long subscribe_count;//被订阅次数
    /**
     * A String, while create_time and updateTime are longs; no code here keeps the three in step,
     * so setting one leaves the others unchanged.
     */
    private String last_update_time;//最后更新时间
    /**
     * Read by both getSubscribe_state and isSubscribe_state.
     */
    private boolean subscribe_state;//登录用户是否订阅过这个专辑
    private int subscribe_id;
    private long friendSubscribeCount;//好友订阅该专辑的人数
    /**
     * Separate from user_level; getLevel and getUser_level return different fields.
     */
    private long level;
    private List<String> albumTag;
    private List<Users> teamUsers;//专辑参与用户
    private List<Audio> freeVoice;//免费语音
    private long albumType;
    /**
     * Has a setter but no getter in this class, so its value is reachable only through
     * serialization or reflection.
     */
    private long type;
    /**
     * Prices are doubles, so amounts such as 0.1 are stored with binary rounding; sums or equality
     * checks on them can be off by a tiny fraction.
     */
    private double albumPrice;//原价
    private double albumSpecial;//专辑价
    private boolean isSpecial;//是否特惠
    private boolean isFine;//是否精品
    private long finishedStatus;//是否完成
    private boolean isOrder;//是否预约中
    private boolean isOff;//是否下架
    private long star;//星级
    private boolean isWish;//是否许愿
    private boolean isSelect;//是否选中
    private List<Comment> hotComment;//热评
    private String payNotes;//付款须知
    private long payCount;//付款人数
    private long expectedCount;//预计专辑集数
    private long onsalesCount;//已上线集数
    private String intro;//介绍
    private int state;

    /**
     * Boolean fields named isX get accessors isX()/setX(), so under JavaBeans naming the
     * properties are select, special, fine, order, off and wish, not isSelect and so on.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Kept apart from user_id; getOwnerId and getUserId can return different values.
     */
    private long ownerId;

    public ArrayList<Users> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<Users> users) {
        this.users = users;
    }

    /**
     * Declared as ArrayList, unlike teamUsers, which is a List; the two lists are separate, and
     * setUsers leaves teamUsers untouched.
     */
    private ArrayList<Users> users;


    public long getUpdate_voice_count() {
        return update_voice_count;
    }

    public void setUpdate_voice_count(long update_voice_count) {
        this.update_voice_count = update_voice_count;
    }

    public long getAlbumType() {
        return albumType;
    }

    public void setAlbumType(long albumType) {
        this.albumType = albumType;
    }

    /** The type the recommend reply sets on a row. */
    public void setType(long type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    private long updateTime;

    public String getAlbum_dissertation_name() {
        return album_dissertation_name;
    }

    public void setAlbum_dissertation_name(String album_dissertation_name) {
        this.album_dissertation_name = album_dissertation_name;
    }

    public String getAlbum_desc() {
        return album_desc;
    }

    public void setAlbum_desc(String album_desc) {
        this.album_desc = album_desc;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public long getUser_level() {
        return user_level;
    }

    public void setUser_level(long user_level) {
        this.user_level = user_level;
    }

    public long getAlbumId() {
        return album_id;
    }

    public void setAlbumId(long album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getAlbum_voice_count() {
        return album_voice_count;
    }

    public void setAlbum_voice_count(long album_voice_count) {
        this.album_voice_count = album_voice_count;
    }

    public long getSubscribe_count() {
        return subscribe_count;
    }

    public void setSubscribe_count(long subscribe_count) {
        this.subscribe_count = subscribe_count;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public long getUserId() {
        return user_id;
    }

    public void setUserId(long user_id) {
        this.user_id = user_id;
    }

    public boolean getSubscribe_state() {
        return subscribe_state;
    }

    public void setSubscribe_state(boolean subscribe_state) {
        this.subscribe_state = subscribe_state;
    }


    public int getSubscribe_id() {
        return subscribe_id;
    }

    public void setSubscribe_id(int subscribe_id) {
        this.subscribe_id = subscribe_id;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getFriendSubscribeCount() {
        return friendSubscribeCount;
    }

    public void setFriendSubscribeCount(long friendSubscribeCount) {
        this.friendSubscribeCount = friendSubscribeCount;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * The only key compareTo uses; when never set it is 0, so such albums sort after every album
     * with a positive clickTime.
     */
    private long clickTime;

    public List<String> getAlbumTag() {
        return albumTag;
    }

    public void setAlbumTag(List<String> albumTag) {
        this.albumTag = albumTag;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(long album_id) {
        this.album_id = album_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public boolean isSubscribe_state() {
        return subscribe_state;
    }

    public double getAlbumPrice() {
        return albumPrice;
    }

    public void setAlbumPrice(double albumPrice) {
        this.albumPrice = albumPrice;
    }

    public double getAlbumSpecial() {
        return albumSpecial;
    }

    public void setAlbumSpecial(double albumSpecial) {
        this.albumSpecial = albumSpecial;
    }

    public List<Users> getTeamUsers() {
        return teamUsers;
    }

    public void setTeamUsers(List<Users> teamUsers) {
        this.teamUsers = teamUsers;
    }

    public List<Audio> getFreeVoice() {
        return freeVoice;
    }

    public void setFreeVoice(List<Audio> freeVoice) {
        this.freeVoice = freeVoice;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public boolean isFine() {
        return isFine;
    }

    public void setFine(boolean fine) {
        isFine = fine;
    }

    public long getFinishedStatus() {
        return finishedStatus;
    }

    public void setFinishedStatus(long finishedStatus) {
        this.finishedStatus = finishedStatus;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public boolean isOff() {
        return isOff;
    }

    public void setOff(boolean off) {
        isOff = off;
    }

    public long getStar() {
        return star;
    }

    public void setStar(long star) {
        this.star = star;
    }

    public boolean isWish() {
        return isWish;
    }

    public void setWish(boolean wish) {
        isWish = wish;
    }

    public List<Comment> getHotComment() {
        return hotComment;
    }

    public void setHotComment(List<Comment> hotComment) {
        this.hotComment = hotComment;
    }

    public String getPayNotes() {
        return payNotes;
    }

    public void setPayNotes(String payNotes) {
        this.payNotes = payNotes;
    }

    public long getPayCount() {
        return payCount;
    }

    public void setPayCount(long payCount) {
        this.payCount = payCount;
    }

    public long getExpectedCount() {
        return expectedCount;
    }

    public void setExpectedCount(long expectedCount) {
        this.expectedCount = expectedCount;
    }

    public long getOnsalesCount() {
        return onsalesCount;
    }

    public void setOnsalesCount(long onsalesCount) {
        this.onsalesCount = onsalesCount;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }


    @Override
    public int compareTo(Album another) {
        return getClickTime() < another.getClickTime() ? 1 : getClickTime() > another.getClickTime() ? -1 : 0;
    }

    /** The album as the album detail pages read it (entity.Album): its id, name and cover. */
    public com.galvivan.entity.Album toEntity() {
        // Builds a new entity on every call, so later changes to either object don't reach the
        // other; fields beyond the three copied, such as prices, counts and users, are not carried
        // over.
        com.galvivan.entity.Album album = new com.galvivan.entity.Album();
        album.setAlbumId(getAlbumId());
        album.setAlbumName(getAlbum_name());
        album.setCoverUrl(getAlbum_cover());
        return album;
    }
}
