package com.melnono.think.entity;

/**
 * Generic {id, name} item: regions, subjects, books, chapters, paper types, occupations, grades
 * and specialties; purchase comes with the subject's VIP state ("1", "2" or "3"). select is a UI
 * flag, false until set.
 */
public class Examination {

    private String id;
    private String name;
    private String purchase;
    private boolean select;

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

    public String getPurchase() {
        return null == this.purchase ? "" : this.purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
