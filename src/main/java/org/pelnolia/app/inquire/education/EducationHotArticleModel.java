/*
 * Holds one popular article row as plain strings set through setters; getters return the
 * department name, title and url.
 */
package org.pelnolia.app.inquire.education;

/**
 * 熱門衛教文章 (db.sqlite education_remind)。
 */
public class EducationHotArticleModel {
    /**
     * Every field is a String, id included, and stays null until set.
     */
    private String id;
    private String author;
    private String category;
    private String costName;
    private String title;
    private String url;
    private String isupdate;
    private String isdc;

    public EducationHotArticleModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
    }

    public void setIsdc(String isdc) {
        this.isdc = isdc;
    }
}
