/*
 * Wrapper pairing a count string and a code string with a list of QuestionBanksList items.
 * getCount and getCode return "" for null, and getData returns a new empty ArrayList when data is
 * null.
 */
package com.melnono.think.entity;

import java.util.ArrayList;
import java.util.List;

public class CollectionData {
    private String count;
    private String code;
    private List<QuestionBanksList> data;

    public String getCount() {
        return null == this.count ? "" : this.count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCode() {
        return null == this.code ? "" : this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The empty list returned for a null field is not stored, so adding to it leaves data null;
     * attach items through setData instead.
     */
    public List<QuestionBanksList> getData() {
        return null == this.data ? new ArrayList<>() : this.data;
    }

    public void setData(List<QuestionBanksList> data) {
        this.data = data;
    }
}
