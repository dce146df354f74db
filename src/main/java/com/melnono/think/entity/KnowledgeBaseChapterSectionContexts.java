/*
 * Serializable record of four strings (id, context, title, knowledgeRelationshipId) whose getters
 * return "" for null fields. MyErrorReportChapter.KnowledgeBaseChapterSections holds a list of
 * these, making this the innermost level of that chapter, section and context tree.
 */
package com.melnono.think.entity;

import java.io.Serializable;

public class KnowledgeBaseChapterSectionContexts implements Serializable {

    private String id;
    private String context;
    private String title;
    private String knowledgeRelationshipId;

    public String getId() {
        return null == this.id ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContext() {
        return null == this.context ? "" : context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTitle() {
        return null == this.title ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKnowledgeRelationshipId() {
        return null == this.knowledgeRelationshipId ? "" : knowledgeRelationshipId;
    }

    public void setKnowledgeRelationshipId(String knowledgeRelationshipId) {
        this.knowledgeRelationshipId = knowledgeRelationshipId;
    }
}
