/*
 * Carries what a search returned: a list of found questions and a list of found knowledge points.
 * Both list getters, and the options getter of a found question, give a new empty list when the
 * field is null, and that list is not kept, so adding to it stores nothing. The outer class is not
 * Serializable, so only its nested items, or lists of them, can go into an Intent.
 */
package com.melnono.think.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Questions and knowledge points found by a search. The nested classes travel in Intent extras,
 * so they are static and Serializable.
 */
public class SearchResult {

    private List<QuestionBanks> questionBanks;
    private List<Knowledges> knowledges;

    public List<QuestionBanks> getQuestionBanks() {
        return null == this.questionBanks ? new ArrayList<>() : this.questionBanks;
    }

    public void setQuestionBanks(List<QuestionBanks> questionBanks) {
        this.questionBanks = questionBanks;
    }

    public List<Knowledges> getKnowledges() {
        return null == this.knowledges ? new ArrayList<>() : this.knowledges;
    }

    public void setKnowledges(List<Knowledges> knowledges) {
        this.knowledges = knowledges;
    }

    /**
     * A found question. knContext stays null when unset.
     */
    public static class QuestionBanks implements Serializable {

        private String name;
        private String parsing;
        /**
         * Typed with the nested Options, which adds nothing to QuestionBanksList.Options, so each
         * parsed option has the same label, text and UI flags and can be passed wherever that type
         * is expected.
         */
        private List<Options> options;
        private String correctAnswer;
        /**
         * Reuses the question's Serializable KnContext so a found question stays serializable;
         * getKnContext may return null.
         */
        private QuestionBanksList.KnContext knContext;

        public String getName() {
            return null == this.name ? "" : this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParsing() {
            return null == this.parsing ? "" : this.parsing;
        }

        public void setParsing(String parsing) {
            this.parsing = parsing;
        }

        public List<Options> getOptions() {
            return null == this.options ? new ArrayList<>() : this.options;
        }

        public void setOptions(List<Options> options) {
            this.options = options;
        }

        public String getCorrectAnswer() {
            return null == this.correctAnswer ? "" : this.correctAnswer;
        }

        public void setCorrectAnswer(String correctAnswer) {
            this.correctAnswer = correctAnswer;
        }

        public QuestionBanksList.KnContext getKnContext() {
            return this.knContext;
        }

        public void setKnContext(QuestionBanksList.KnContext knContext) {
            this.knContext = knContext;
        }

        /**
         * One option of a found question, as a question's own.
         */
        public static class Options extends QuestionBanksList.Options {
        }
    }

    /**
     * A found knowledge point.
     */
    public static class Knowledges implements Serializable {

        /**
         * Has the same title and context fields as QuestionBanksList.KnContext but is a separate
         * type, so one can't be passed as the other.
         */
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
}
