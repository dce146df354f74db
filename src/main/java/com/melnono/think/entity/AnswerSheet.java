/*
 * Plain mutable holder for five string fields describing one answer record, with even flags such
 * as isAnswer and isCorrect kept as text. Each getter substitutes an empty string for a null
 * field, so reading an unset value gives "" rather than null. Setters store whatever they receive,
 * including null, and the default only applies on read.
 */
package com.melnono.think.entity;

public class AnswerSheet {
    private String questionBankId;
    /**
     * isAnswer and isCorrect are strings rather than booleans, and an unset one reads as "", so a
     * check for a particular flag value must also handle the empty-string case.
     */
    private String isAnswer;
    private String answerContext;
    private String isCorrect;
    private String type;

    public String getQuestionBankId() {
        return null == this.questionBankId ? "" : this.questionBankId;
    }

    public void setQuestionBankId(String questionBankId) {
        this.questionBankId = questionBankId;
    }

    public String getIsAnswer() {
        return null == this.isAnswer ? "" : this.isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }

    public String getAnswerContext() {
        return null == this.answerContext ? "" : this.answerContext;
    }

    public void setAnswerContext(String answerContext) {
        this.answerContext = answerContext;
    }

    public String getIsCorrect() {
        return null == this.isCorrect ? "" : this.isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getType() {
        return null == this.type ? "" : this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
