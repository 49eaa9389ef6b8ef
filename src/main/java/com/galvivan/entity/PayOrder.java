/*
 * Stores an order's payment parameters as strings, through setters only. prepayId, nonceStr,
 * timestamp, packageValue and sign fit a WeChat Pay app request, and orderString is the single
 * signed string an Alipay app payment takes.
 */
package com.galvivan.entity;

/**
 * The payment parameters of an order (WeChat or Alipay).
 */
public class PayOrder {

    private String prepayId;
    private String nonceStr;
    private String timestamp;
    private String sign;
    private String packageValue;
    private String orderString;

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
