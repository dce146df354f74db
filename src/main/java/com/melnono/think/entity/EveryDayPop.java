/*
 * Mutable holder of string fields plus a list of nested Avatars, where each getter replaces a null
 * field with a default instead of returning null. Defaults differ by field: days reads as "-1",
 * targetTopicNumber and numberQuestionsAnswered read as "0", avatars reads as a new empty list,
 * and the rest read as "". Because of these defaults, Integer.parseInt on an unset days yields -1
 * and on an unset targetTopicNumber yields 0, rather than throwing on null.
 */
package com.melnono.think.entity;

import java.util.ArrayList;
import java.util.List;

public class EveryDayPop {

    private String id;
    private String days;
    private String participation;
    private String status;
    private String targetTopicCorrect;
    private String targetTopicNumber;
    private String testName;
    private String testTime;
    private List<Avatars> avatars;
    private String numberQuestionsAnswered;

    /**
     * Unlike the two counters that default to "0", days defaults to "-1", so an unset value can be
     * told apart from a stored "0".
     */
    public String getDays() {
        return null == this.days ? "-1" : this.days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getId() {
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParticipation() {
        return null == this.participation ? "" : this.participation;
    }

    public void setParticipation(String participation) {
        this.participation = participation;
    }

    public String getStatus() {
        return null == this.status ? "" : this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTargetTopicCorrect() {
        return null == this.targetTopicCorrect ? "" : this.targetTopicCorrect;
    }

    public void setTargetTopicCorrect(String targetTopicCorrect) {
        this.targetTopicCorrect = targetTopicCorrect;
    }

    public String getTargetTopicNumber() {
        return null == this.targetTopicNumber ? "0" : this.targetTopicNumber;
    }

    public void setTargetTopicNumber(String targetTopicNumber) {
        this.targetTopicNumber = targetTopicNumber;
    }

    public String getTestName() {
        return null == this.testName ? "" : this.testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestTime() {
        return null == this.testTime ? "" : this.testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    /**
     * The empty list for a null avatars field is created on each call and not kept, so adding to
     * it does not change this object.
     */
    public List<Avatars> getAvatars() {
        return null == this.avatars ? new ArrayList<>() : this.avatars;
    }

    public void setAvatars(List<Avatars> avatars) {
        this.avatars = avatars;
    }

    public String getNumberQuestionsAnswered() {
        return null == this.numberQuestionsAnswered ? "0" : this.numberQuestionsAnswered;
    }

    public void setNumberQuestionsAnswered(String numberQuestionsAnswered) {
        this.numberQuestionsAnswered = numberQuestionsAnswered;
    }

    /**
     * Avatars is a non-static inner class, so creating one in code needs an enclosing EveryDayPop
     * instance, as in pop.new Avatars(); its getters also map null to "".
     */
    public class Avatars {

        private String id;
        private String avatar;

        public String getAvatar() {
            return null == this.avatar ? "" : this.avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getId() {
            return null == this.id ? "" : this.id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
