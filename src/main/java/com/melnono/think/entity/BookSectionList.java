package com.melnono.think.entity;

/**
 * Section of a book. vip and readFlag are "true" or "false"; cumulativeDuration is the reading
 * time in minutes and reads as "" when unset.
 */
public class BookSectionList {

    private String id;
    private String name;
    private String vip;
    private String readFlag;
    private String cumulativeDuration;

    public String getId() {
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return null == this.name ? "" : this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVip() {
        return null == this.vip ? "" : this.vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getReadFlag() {
        return null == this.readFlag ? "" : this.readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getCumulativeDuration() {
        return null == this.cumulativeDuration ? "" : this.cumulativeDuration;
    }

    public void setCumulativeDuration(String cumulativeDuration) {
        this.cumulativeDuration = cumulativeDuration;
    }
}
