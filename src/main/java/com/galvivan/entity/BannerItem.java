/*
 * Plain holder for one banner: ids, type, image address, link and title, each kept in a single
 * field that a setter fills and a differently named getter reads back, so setBannerType feeds
 * getType and setRelId feeds getId.
 */
package com.galvivan.entity;

/**
 * A banner of a section page. The names callers use for the same value (bannerType/type,
 * bannerPic/imageUrl, relId/id, bannerUrl/uri) read and write one field.
 */
public class BannerItem {

    private long bannerId;
    private long bannerType;
    private String bannerPic;
    private long relId;
    private String bannerUrl;
    /**
     * No setter exists for title, so it stays null on any instance built through the setters
     * shown.
     */
    private String title;
    private boolean ordered;

    public long getBannerId() {
        return bannerId;
    }

    public void setBannerId(long bannerId) {
        this.bannerId = bannerId;
    }

    public long getType() {
        return bannerType;
    }

    public void setBannerType(long bannerType) {
        this.bannerType = bannerType;
    }

    public String getImageUrl() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }

    public long getId() {
        return relId;
    }

    public void setRelId(long relId) {
        this.relId = relId;
    }

    public String getUri() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }
}
