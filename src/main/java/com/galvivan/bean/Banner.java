/*
 * Holds one banner's id, type, image path, link and related id. getForwardUserId is an alias that
 * returns rel_id, so the same number is read as a related id or as a user id depending on the
 * caller.
 */
package com.galvivan.bean;

/**
 * A banner of the paid-album and find pages.
 */
public class Banner {

    private long bannerId;
    /**
     * type is a raw long whose values this class does not define.
     */
    private long type;
    private String path;
    private long rel_id;
    private String bannerUrl;
    private String topic_name;

    public long getBannerId() {
        return bannerId;
    }

    public void setBannerId(long bannerId) {
        this.bannerId = bannerId;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getRel_id() {
        return rel_id;
    }

    public long getForwardUserId() {
        return rel_id;
    }

    public void setRel_id(long rel_id) {
        this.rel_id = rel_id;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * This class has no setter for topic_name, which is null by default.
     */
    public String getTopic_name() {
        return topic_name;
    }
}
