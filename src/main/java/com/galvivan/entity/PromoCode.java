/*
 * Holds one promotion code's id, code text, type, amounts, album link, status, begin and end
 * times, and a selection flag. Only the id, the two amounts, the album id and the end time have
 * getters.
 */
package com.galvivan.entity;

/**
 * A promotion code of the owner.
 */
public class PromoCode {

    private long promoId;
    private String promoCode;
    private long promoType;
    /**
     * The amounts are doubles, so sums and comparisons carry binary rounding; for example, 0.1 +
     * 0.2 is not exactly 0.3.
     */
    private double promoPrice;
    private double limitPrice;
    private long albumId;
    private long status;
    private long beginTime;
    private long endTime;
    /**
     * Written by setSelected; no getter here reads it.
     */
    private boolean selected;

    public void setPromoId(long promoId) {
        this.promoId = promoId;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setPromoType(long promoType) {
        this.promoType = promoType;
    }

    public void setPromoPrice(double promoPrice) {
        this.promoPrice = promoPrice;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getPromoId() {
        return promoId;
    }

    public double getPromoPrice() {
        return promoPrice;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * Returns endTime unchanged. beginTime has no getter, so only the end time can be read back.
     */
    public long getEndTime() {
        return endTime;
    }
}
