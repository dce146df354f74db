/*
 * Chapter node of a three-level tree: a chapter with an id and a name holds
 * KnowledgeBaseChapterSections, and each section holds KnowledgeBaseChapterSectionContexts. String
 * getters return "" and list getters return a new empty list for null, so code can walk chapter to
 * sections to contexts without null checks. The open flag is a plain boolean that starts false and
 * changes only through setOpen.
 */
package com.melnono.think.entity;

import java.util.ArrayList;
import java.util.List;

public class MyErrorReportChapter {

    private String id;
    private String name;
    /**
     * open is not derived from the id, the name or the sections; each new instance starts with
     * false, and only callers change it via setOpen.
     */
    private boolean open;
    private List<KnowledgeBaseChapterSections> knowledgeBaseChapterSections;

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

    /**
     * A new empty list is returned when the field is null but is not stored, so items added to it
     * are lost; assign through setKnowledgeBaseChapterSections instead.
     */
    public List<KnowledgeBaseChapterSections> getKnowledgeBaseChapterSections() {
        return null == this.knowledgeBaseChapterSections ? new ArrayList<>() : this.knowledgeBaseChapterSections;
    }

    public void setKnowledgeBaseChapterSections(List<KnowledgeBaseChapterSections> knowledgeBaseChapterSections) {
        this.knowledgeBaseChapterSections = knowledgeBaseChapterSections;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Non-static inner class, so instances created in code need an enclosing MyErrorReportChapter,
     * as in chapter.new KnowledgeBaseChapterSections(); its contexts getter follows the same
     * empty-list rule.
     */
    public class KnowledgeBaseChapterSections {

        private String id;
        private String name;
        private List<KnowledgeBaseChapterSectionContexts> knowledgeBaseChapterSectionContexts;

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

        public List<KnowledgeBaseChapterSectionContexts> getKnowledgeBaseChapterSectionContexts() {
            return null == this.knowledgeBaseChapterSectionContexts ? new ArrayList<>() : this.knowledgeBaseChapterSectionContexts;
        }

        public void setKnowledgeBaseChapterSectionContexts(List<KnowledgeBaseChapterSectionContexts> knowledgeBaseChapterSectionContexts) {
            this.knowledgeBaseChapterSectionContexts = knowledgeBaseChapterSectionContexts;
        }
    }
}
