/*
 * Plain data holder for one asked question, filled from server JSON; each getter returns ""
 * instead of null for a missing field.
 */
package com.melnono.think.entity;

/**
 * A question the user asked. status is "0" while awaiting a reply and "1" once replied.
 */
public class RecordList {

    private String id;
    private String createTime;
    private String title;
    private String contextText;
    private String status;

    /**
     * ContactActivity sends this id as questionId to load and answer the question's conversation.
     */
    public String getId() {
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return null == this.createTime ? "" : this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return null == this.title ? "" : this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContextText() {
        return null == this.contextText ? "" : this.contextText;
    }

    public void setContextText(String contextText) {
        this.contextText = contextText;
    }

    /**
     * A missing status reads as "", which matches neither "0" nor "1".
     */
    public String getStatus() {
        return null == this.status ? "" : this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
