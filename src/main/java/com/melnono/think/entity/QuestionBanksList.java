/*
 * Holds one question as parsed from the server, together with its options, explanation, exam point
 * and the user's stored and current answers, for the question screens to read and mark. Every
 * String getter turns a null field into "", and getOptions turns a null list into a new empty one,
 * so callers can compare and loop without null checks. The two object fields, knContext and
 * adailyQuestionBankVo, come back as they are and may be null. Answers are compared as label
 * strings, so the separator each field uses matters.
 */
package com.melnono.think.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question. Lists of it travel in Intent extras, so it and its nested classes are
 * Serializable; the nested classes are static, so neither fastjson nor serialization needs an
 * enclosing question. knContext and adailyQuestionBankVo stay null when unset.
 */
public class QuestionBanksList implements Serializable {

    private String id;
    private String name;
    private String nameImage;
    private String questionBankType;
    private List<Options> options;
    private String correctAnswer;
    private String parsing;
    private KnContext knContext;
    private String enshrined;
    private String vip;
    private AdailyQuestionBankVo adailyQuestionBankVo;
    /**
     * The answer picked in this session, labels joined by "%".
     */
    private String selectAnswer;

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

    public String getNameImage() {
        return null == this.nameImage ? "" : this.nameImage;
    }

    public void setNameImage(String nameImage) {
        this.nameImage = nameImage;
    }

    /**
     * "1" single choice, "2" multiple choice.
     */
    public String getQuestionBankType() {
        return null == this.questionBankType ? "" : this.questionBankType;
    }

    public void setQuestionBankType(String questionBankType) {
        this.questionBankType = questionBankType;
    }

    /**
     * A null field gives a new empty list on each call, and that list is not kept, so options
     * added to it are lost; store a list with setOptions first.
     */
    public List<Options> getOptions() {
        return null == this.options ? new ArrayList<>() : this.options;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }

    /**
     * Labels separated by commas, e.g. "A" or "A,C".
     */
    public String getCorrectAnswer() {
        // The session answer in selectAnswer and the stored one in AdailyQuestionBankVo use "%"
        // instead, so picking A and C gives "A%C" against "A,C" here; swap one separator for the
        // other before comparing.
        return null == this.correctAnswer ? "" : this.correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getParsing() {
        return null == this.parsing ? "" : this.parsing;
    }

    public void setParsing(String parsing) {
        this.parsing = parsing;
    }

    /**
     * May return null, unlike the String getters; check it before reading title or context.
     */
    public KnContext getKnContext() {
        return this.knContext;
    }

    public void setKnContext(KnContext knContext) {
        this.knContext = knContext;
    }

    /**
     * "true" when collected.
     */
    public String getEnshrined() {
        return null == this.enshrined ? "" : this.enshrined;
    }

    public void setEnshrined(String enshrined) {
        this.enshrined = enshrined;
    }

    /**
     * "2" for a member-only question.
     */
    public String getVip() {
        return null == this.vip ? "" : this.vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * May return null when no stored answer was set; check it before reading its fields.
     */
    public AdailyQuestionBankVo getAdailyQuestionBankVo() {
        return this.adailyQuestionBankVo;
    }

    public void setAdailyQuestionBankVo(AdailyQuestionBankVo adailyQuestionBankVo) {
        this.adailyQuestionBankVo = adailyQuestionBankVo;
    }

    /**
     * Returns "" when nothing was picked in this session; the stored answer in
     * AdailyQuestionBankVo is kept apart from this one.
     */
    public String getSelectAnswer() {
        return null == this.selectAnswer ? "" : this.selectAnswer;
    }

    public void setSelectAnswer(String selectAnswer) {
        this.selectAnswer = selectAnswer;
    }

    /**
     * One option. select and errorSelect are UI flags, false until set.
     */
    public static class Options implements Serializable {

        /**
         * Matched against the comma-separated labels of getCorrectAnswer, e.g. "C" is one of the
         * correct labels of "A,C".
         */
        private String optionsLabel;
        private String optionsContext;
        /**
         * The UI flags are not transient, so they are serialized with the option and arrive still
         * set in the screen that receives the list.
         */
        private boolean select;
        private boolean errorSelect;

        public String getOptionsLabel() {
            return null == this.optionsLabel ? "" : this.optionsLabel;
        }

        public void setOptionsLabel(String optionsLabel) {
            this.optionsLabel = optionsLabel;
        }

        public String getOptionsContext() {
            return null == this.optionsContext ? "" : this.optionsContext;
        }

        public void setOptionsContext(String optionsContext) {
            this.optionsContext = optionsContext;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isErrorSelect() {
            return errorSelect;
        }

        public void setErrorSelect(boolean errorSelect) {
            this.errorSelect = errorSelect;
        }
    }

    /**
     * The exam point of the question.
     */
    public static class KnContext implements Serializable {

        private String title;
        private String context;

        public String getTitle() {
            return null == this.title ? "" : this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContext() {
            return null == this.context ? "" : this.context;
        }

        public void setContext(String context) {
            this.context = context;
        }
    }

    /**
     * The user's stored answer: answerContext holds labels joined by "%" ("" or "none" when
     * unanswered), isAnswer "yes", isCorrect "ALLRIGHT" or "ERROR".
     */
    public static class AdailyQuestionBankVo implements Serializable {

        private String answerContext;
        private String isAnswer;
        private String isCorrect;

        /**
         * An unanswered question can read as "" or "none", so treat both as no answer before
         * splitting on "%".
         */
        public String getAnswerContext() {
            return null == this.answerContext ? "" : this.answerContext;
        }

        public void setAnswerContext(String answerContext) {
            this.answerContext = answerContext;
        }

        public String getIsAnswer() {
            return null == this.isAnswer ? "" : this.isAnswer;
        }

        public void setIsAnswer(String isAnswer) {
            this.isAnswer = isAnswer;
        }

        /**
         * Returns "" when unset, which is neither "ALLRIGHT" nor "ERROR", so an unset result
         * matches neither check.
         */
        public String getIsCorrect() {
            return null == this.isCorrect ? "" : this.isCorrect;
        }

        public void setIsCorrect(String isCorrect) {
            this.isCorrect = isCorrect;
        }
    }
}
