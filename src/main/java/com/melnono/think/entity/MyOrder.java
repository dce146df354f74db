/*
 * Mutable record of eleven string fields for one order, covering ids, amounts, days, status,
 * subject name and creation time. Every getter returns "" when its field is null, and setters
 * store values unchanged, so an unset field and an empty string look the same to callers. Money
 * and day values are kept as strings, so any arithmetic or formatting needs explicit parsing with
 * a guard for "".
 */
package com.melnono.think.entity;

public class MyOrder {
    /**
     * amount and amountd are separate fields with independent getters; nothing here derives one
     * from the other, so each must be set by whoever fills the object.
     */
    private String amount;
    private String amountd;
    private String buyDays;
    private String createTime;
    private String id;
    private String orderNum;
    private String payTypeId;
    private String status;
    private String subjectName;
    private String userId;
    private String vipPackId;

    public String getId() {
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNum() {
        return null == this.orderNum ? "" : this.orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getUserId() {
        return null == this.userId ? "" : this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipPackId() {
        return null == this.vipPackId ? "" : this.vipPackId;
    }

    public void setVipPackId(String vipPackId) {
        this.vipPackId = vipPackId;
    }

    public String getAmount() {
        return null == this.amount ? "" : this.amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return null == this.status ? "" : this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayTypeId() {
        return null == this.payTypeId ? "" : this.payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getCreateTime() {
        return null == this.createTime ? "" : this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSubjectName() {
        return null == this.subjectName ? "" : this.subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * buyDays is text, and an unset value reads as "", which Integer.parseInt rejects, so code
     * that parses it must handle that case.
     */
    public String getBuyDays() {
        return null == this.buyDays ? "" : this.buyDays;
    }

    public void setBuyDays(String buyDays) {
        this.buyDays = buyDays;
    }

    public String getAmountd() {
        return null == this.amountd ? "" : this.amountd;
    }

    public void setAmountd(String amountd) {
        this.amountd = amountd;
    }
}
