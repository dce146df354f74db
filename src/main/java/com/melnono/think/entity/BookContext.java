/*
 * Mutable record of eight string fields: an id, four bbkd-prefixed ids, text held in context, a
 * creation time and a status. Every getter maps a null field to an empty string, so an object
 * whose fields were never set reads back as all empty strings. Setters accept null and store it
 * unchanged. Nothing here validates the fields or links them to one another, so keeping the
 * subject, book, chapter and section ids consistent is left to whoever fills the object.
 */
package com.melnono.think.entity;

public class BookContext {

    private String id;
    private String bbkdSubjectId;
    private String bbkdBookId;
    private String bbkdBookChapterId;
    private String bbkdBookSectionId;
    private String context;
    private String createTime;
    private String status;

    public String getId() {
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbkdSubjectId() {
        return null == this.bbkdSubjectId ? "" : this.bbkdSubjectId;
    }

    public void setBbkdSubjectId(String bbkdSubjectId) {
        this.bbkdSubjectId = bbkdSubjectId;
    }

    public String getBbkdBookId() {
        return null == this.bbkdBookId ? "" : this.bbkdBookId;
    }

    public void setBbkdBookId(String bbkdBookId) {
        this.bbkdBookId = bbkdBookId;
    }

    public String getBbkdBookChapterId() {
        return null == this.bbkdBookChapterId ? "" : this.bbkdBookChapterId;
    }

    public void setBbkdBookChapterId(String bbkdBookChapterId) {
        this.bbkdBookChapterId = bbkdBookChapterId;
    }

    public String getBbkdBookSectionId() {
        return null == this.bbkdBookSectionId ? "" : this.bbkdBookSectionId;
    }

    public void setBbkdBookSectionId(String bbkdBookSectionId) {
        this.bbkdBookSectionId = bbkdBookSectionId;
    }

    /**
     * createTime is an opaque string with no parsing or format check here, and an unset value
     * reads as "" rather than as any time.
     */
    public String getCreateTime() {
        return null == this.createTime ? "" : this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return null == this.status ? "" : this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContext() {
        return null == this.context ? "" : this.context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
