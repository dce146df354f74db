/*
 * Mutable record of six string fields: id, name, status, questionBankNum, userQuestionBankNum and
 * commitPaper. Each getter returns "" when its field is null and each setter stores its argument
 * unchanged, so callers never get null from a getter even when the object is only partly filled.
 */
package com.melnono.think.entity;

public class PaperList {

    private String id;
    private String name;
    private String status;
    private String questionBankNum;
    private String userQuestionBankNum;
    private String commitPaper;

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

    public String getStatus() {
        return null == this.status ? "" : this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Both question counts are strings; nothing here checks userQuestionBankNum against
     * questionBankNum, and an unset count reads as "" rather than "0".
     */
    public String getQuestionBankNum() {
        return null == this.questionBankNum ? "" : this.questionBankNum;
    }

    public void setQuestionBankNum(String questionBankNum) {
        this.questionBankNum = questionBankNum;
    }

    public String getUserQuestionBankNum() {
        return null == this.userQuestionBankNum ? "" : this.userQuestionBankNum;
    }

    public void setUserQuestionBankNum(String userQuestionBankNum) {
        this.userQuestionBankNum = userQuestionBankNum;
    }

    public String getCommitPaper() {
        return null == this.commitPaper ? "" : this.commitPaper;
    }

    public void setCommitPaper(String commitPaper) {
        this.commitPaper = commitPaper;
    }
}
