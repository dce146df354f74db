package com.melnono.think.entity;

/**
 * Result of ending a practice. answerCount is an integer and correct a percentage such as
 * "85%"; both read as "" when unset.
 */
public class QuestionComplete {

    private String answerCount;
    private String correct;
    private String days;
    private String problemNumber;

    public String getAnswerCount() {
        return null == this.answerCount ? "" : this.answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public String getCorrect() {
        return null == this.correct ? "" : this.correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getDays() {
        return null == this.days ? "" : this.days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getProblemNumber() {
        return null == this.problemNumber ? "" : this.problemNumber;
    }

    public void setProblemNumber(String problemNumber) {
        this.problemNumber = problemNumber;
    }
}
