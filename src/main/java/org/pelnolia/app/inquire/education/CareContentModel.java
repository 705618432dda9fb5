/*
 * Holds one care-content row. The reader creates it with the no-arg constructor and fills it
 * through setters. Getters return id, titles, url, thumbnail url, content type and group name.
 */
package org.pelnolia.app.inquire.education;

/**
 * 照護衛教內容 (db.sqlite care_content)。
 */
public class CareContentModel {
    /**
     * The numeric columns are primitive int, so they read 0 before they are set and cannot hold
     * null.
     */
    private int id;
    private int sectionId;
    private String contentType;
    private String title;
    /**
     * English title, kept apart from title; choosing between the two is left to callers.
     */
    private String titleEn;
    private String url;
    private String thumbnailUrl;
    private String groupName;
    private int sortOrder;
    private int isActive;

    /**
     * String fields stay null until their setters are called.
     */
    public CareContentModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
