/*
 * Holds one subject's VIP package as a Serializable bean: all server fields are Strings, plus a
 * boolean selection flag. Each String getter returns "" in place of null, so callers can compare
 * or display values without null checks. Setters store the value as given, null included.
 */
package com.melnono.think.entity;

import java.io.Serializable;

/**
 * Java serialization can carry instances because every field is a String or a boolean.
 */
public class VipPackBySubject implements Serializable {
    private String id;//数据编号
    private String name;//名称
    private String originalPrice;//原价
    private String originalPriced;//原积分价格
    private String presentPrice;//现价
    private String presentPriced;//现积分价格
    /**
     * The validity period stays text and is never parsed here, so "30" and "30天" are equally
     * accepted.
     */
    private String days;//商品有效期
    private String status;//状态
    private String subjectId;//科目id
    /**
     * Defaults to false and, unlike the String fields, has no null case for its getter to cover.
     */
    private boolean select;

    public String getId() {
        // After setId(null), the field stays null but getId() returns "", so getId().equals("") is
        // true.
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPrice() {
        return originalPrice == null ? "" : originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOriginalPriced() {
        return originalPriced == null ? "" : originalPriced;
    }

    public void setOriginalPriced(String originalPriced) {
        this.originalPriced = originalPriced;
    }

    public String getPresentPrice() {
        return presentPrice == null ? "" : presentPrice;
    }

    public void setPresentPrice(String presentPrice) {
        this.presentPrice = presentPrice;
    }

    public String getPresentPriced() {
        return presentPriced == null ? "" : presentPriced;
    }

    public void setPresentPriced(String presentPriced) {
        this.presentPriced = presentPriced;
    }

    public String getDays() {
        return days == null ? "" : days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubjectId() {
        return subjectId == null ? "" : subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
