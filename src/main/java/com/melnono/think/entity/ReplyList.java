package com.melnono.think.entity;

/**
 * A message in a question's conversation. contextType "1" means context is text; any other value
 * means it is an image URL.
 */
public class ReplyList {

    private String userId;
    private String contextType;
    private String context;
    private String avatar;

    public String getUserId() {
        return null == this.userId ? "" : this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContextType() {
        return null == this.contextType ? "" : this.contextType;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    public String getContext() {
        return null == this.context ? "" : this.context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getAvatar() {
        return null == this.avatar ? "" : this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
