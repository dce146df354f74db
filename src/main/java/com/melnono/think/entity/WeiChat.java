/*
 * Carries four WeChat Pay values of an order as strings; the fields keep their snake_case form, so
 * the accessors read as getMch_id and getPrepay_id.
 */
package com.melnono.think.entity;

/**
 * WeChat Pay parameters of a new order.
 */
public class WeiChat {

    /**
     * All four fields stay null until set, and the getters hide that as "", so a missing value
     * shows up only as an empty string.
     */
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;

    public String getAppid() {
        return null == this.appid ? "" : this.appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMch_id() {
        return null == this.mch_id ? "" : this.mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepay_id() {
        return null == this.prepay_id ? "" : this.prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getNonce_str() {
        return null == this.nonce_str ? "" : this.nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }
}
