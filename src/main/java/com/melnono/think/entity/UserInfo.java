/*
 * Holds a user's profile as plain string fields, each with a getter and a setter. Every getter
 * turns an unset (null) field into "", so callers can show or compare values without null checks.
 * The cost is that an unset field cannot be told apart from one set to "". Nothing here checks or
 * converts values: ids, years and counts stay strings exactly as they were set.
 */
package com.melnono.think.entity;

import java.io.Serializable;

/**
 * The user's profile and, after binding, id and token. Serializable, as it travels in Intent
 * extras. enshrinedQuestionNum is a string, so it can be shown as text.
 */
public class UserInfo implements Serializable {

    /**
     * id and token stay null until their setters run, and their getters give "" until then, so
     * code that needs a bound user should test for an empty string, not for null.
     */
    private String id;
    private String token;
    private String avatar;
    private String username;
    /**
     * Because this is text, a caller that needs the count as a number must parse it and handle
     * both "" and non-numeric values itself.
     */
    private String enshrinedQuestionNum;
    /**
     * The three id fields keep identifiers as strings; nothing in this class checks them against
     * any list of allowed values.
     */
    private String gradeId;
    private String professionalId;
    private String specialtyId;
    private String schoolName;
    private String education;
    private String workYear;
    private String workDepartment;
    private String workUnits;

    public String getId() {
        // Every getter below follows the same null-to-"" rule, while the setters store their
        // argument unchanged, including null.
        return null == this.id ? "" : this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return null == this.token ? "" : this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return null == this.avatar ? "" : this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return null == this.username ? "" : this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEnshrinedQuestionNum() {
        return null == this.enshrinedQuestionNum ? "" : this.enshrinedQuestionNum;
    }

    public void setEnshrinedQuestionNum(String enshrinedQuestionNum) {
        this.enshrinedQuestionNum = enshrinedQuestionNum;
    }

    public String getGradeId() {
        return null == this.gradeId ? "" : this.gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getProfessionalId() {
        return null == this.professionalId ? "" : this.professionalId;
    }

    public void setProfessionalId(String professionalId) {
        this.professionalId = professionalId;
    }

    public String getSpecialtyId() {
        return null == this.specialtyId ? "" : this.specialtyId;
    }

    public void setSpecialtyId(String specialtyId) {
        this.specialtyId = specialtyId;
    }

    public String getSchoolName() {
        return null == this.schoolName ? "" : this.schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getEducation() {
        return null == this.education ? "" : this.education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getWorkYear() {
        return null == this.workYear ? "" : this.workYear;
    }

    public void setWorkYear(String workYear) {
        this.workYear = workYear;
    }

    public String getWorkDepartment() {
        return null == this.workDepartment ? "" : this.workDepartment;
    }

    public void setWorkDepartment(String workDepartment) {
        this.workDepartment = workDepartment;
    }

    public String getWorkUnits() {
        return null == this.workUnits ? "" : this.workUnits;
    }

    public void setWorkUnits(String workUnits) {
        this.workUnits = workUnits;
    }
}
