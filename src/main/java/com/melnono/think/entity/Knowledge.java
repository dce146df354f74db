/*
 * Serializable holder of eight string fields: id, the book-prefixed label, title, context and
 * type, plus readNum, status and createTime. None of the fields is transient, so standard Java
 * serialization writes all eight. Each getter turns a null field into an empty string, and setters
 * store values as given.
 */
package com.melnono.think.entity;

import java.io.Serializable;

public class Knowledge implements Serializable {

    private String id;
    private String bookLabel;
    private String bookTitle;
    private String bookContext;
    private String bookType;
    private String readNum;
    private String status;
    private String createTime;

    public String getId() {
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookLabel() {
        return null == this.bookLabel ? "" : this.bookLabel;
    }

    public void setBookLabel(String bookLabel) {
        this.bookLabel = bookLabel;
    }

    public String getBookTitle() {
        return null == this.bookTitle ? "" : this.bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookContext() {
        return null == this.bookContext ? "" : this.bookContext;
    }

    public void setBookContext(String bookContext) {
        this.bookContext = bookContext;
    }

    public String getBookType() {
        return null == this.bookType ? "" : this.bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    /**
     * readNum is text, not a number; an unset value reads as "", so parsing it as an integer needs
     * a guard for the empty string.
     */
    public String getReadNum() {
        return null == this.readNum ? "" : this.readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getStatus() {
        return null == this.status ? "" : this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return null == this.createTime ? "" : this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
