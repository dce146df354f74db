/*
 * Holds a vip string, one AdailyPractice and a list of QuestionBankOutline entries, with both
 * nested types written as non-static inner classes. Unlike most entities here, the fields are
 * public, so reading them directly skips the null defaults that the getters apply.
 * getAdailyPractice returns its field as is and may return null, while getQuestionBankOutline
 * returns a new empty list and the string getters return "" for null.
 */
package com.melnono.think.entity;

import java.util.ArrayList;
import java.util.List;

public class OutlineList {

    public String vip;
    public AdailyPractice adailyPractice;
    public List<QuestionBankOutline> questionBankOutline;

    /**
     * No default is applied here, so callers must null-check the result before reading its days,
     * correctNumber or problemNumber.
     */
    public AdailyPractice getAdailyPractice() {
        return this.adailyPractice;
    }

    public void setAdailyPractice(AdailyPractice adailyPractice) {
        this.adailyPractice = adailyPractice;
    }

    /**
     * The empty list for a null field is not stored back, so additions made to it are lost.
     */
    public List<QuestionBankOutline> getQuestionBankOutline() {
        return null == this.questionBankOutline ? new ArrayList<>() : this.questionBankOutline;
    }

    public void setQuestionBankOutline(List<QuestionBankOutline> questionBankOutline) {
        this.questionBankOutline = questionBankOutline;
    }

    public String getVip() {
        return null == this.vip ? "" : this.vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Inner class tied to an OutlineList instance, so constructing it in code needs outline.new
     * AdailyPractice(); its three counters are strings that read as "" when unset.
     */
    public class AdailyPractice {
        public String days;
        public String correctNumber;
        public String problemNumber;

        public String getCorrectNumber() {
            return null == this.correctNumber ? "" : this.correctNumber;
        }

        public void setCorrectNumber(String correctNumber) {
            this.correctNumber = correctNumber;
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

    /**
     * Per-outline entry whose counts are kept as strings; probleCount and userProblemNum read as
     * "" when unset, so code comparing or parsing them must handle the empty case.
     */
    public class QuestionBankOutline {
        public String outlineId;
        public String outlineName;
        public String probleCount;
        public String userProblemNum;
        public String userVip;

        public String getOutlineId() {
            return null == this.outlineId ? "" : this.outlineId;
        }

        public void setOutlineId(String outlineId) {
            this.outlineId = outlineId;
        }

        public String getOutlineName() {
            return null == this.outlineName ? "" : this.outlineName;
        }

        public void setOutlineName(String outlineName) {
            this.outlineName = outlineName;
        }

        public String getProbleCount() {
            return null == this.probleCount ? "" : this.probleCount;
        }

        public void setProbleCount(String probleCount) {
            this.probleCount = probleCount;
        }

        public String getUserProblemNum() {
            return null == this.userProblemNum ? "" : this.userProblemNum;
        }

        public void setUserProblemNum(String userProblemNum) {
            this.userProblemNum = userProblemNum;
        }

        public String getUserVip() {
            return null == this.userVip ? "" : this.userVip;
        }

        public void setUserVip(String userVip) {
            this.userVip = userVip;
        }
    }

}
