/*
 * Carries the payment fields of one album order as strings, each stored by its own setter exactly
 * as given. Setting one field leaves the others as they were, and any field never set stays null.
 */
package com.galvivan.bean;

/**
 * The payment parameters the server returns for an album order (WeChat or Alipay).
 */
public class AlbumOrders {

    private String prepayid;
    private String noncestr;
    private String timestampStr;
    private String signStr;
    private String orderString;

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setTimestampStr(String timestampStr) {
        this.timestampStr = timestampStr;
    }

    public void setSignStr(String signStr) {
        this.signStr = signStr;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
