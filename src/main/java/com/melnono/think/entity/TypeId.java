package com.melnono.think.entity;

import java.io.Serializable;

/**
 * Start figure or banner. Serializable, as it travels in Intent extras. residenceTime is in
 * milliseconds and reads as "" when unset, so Long.parseLong throws on that value.
 */
public class TypeId implements Serializable {

    private String pic;
    private String residenceTime;
    private String name;
    private String nameDes;
    private String links;

    public String getPic() {
        return null == this.pic ? "" : this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getResidenceTime() {
        return null == this.residenceTime ? "" : this.residenceTime;
    }

    public void setResidenceTime(String residenceTime) {
        this.residenceTime = residenceTime;
    }

    public String getName() {
        return null == this.name ? "" : this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameDes() {
        return null == this.nameDes ? "" : this.nameDes;
    }

    public void setNameDes(String nameDes) {
        this.nameDes = nameDes;
    }

    public String getLinks() {
        return null == this.links ? "" : this.links;
    }

    public void setLinks(String links) {
        this.links = links;
    }
}
