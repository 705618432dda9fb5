/*
 * Holds one education article as plain strings. The no-arg constructor plus setters fill a full
 * row; the four-argument constructor builds a collection entry whose id is the collection id.
 */
package org.pelnolia.app.inquire.education;

/**
 * 衛教文章 (db.sqlite education_article；本地 local_education_article 瀏覽紀錄、article_collection 收藏)。
 */
public class EducationArticleModel {
    /**
     * Every field is a String, including id and createdate, so no number or date parsing happens
     * in this class.
     */
    private String id;
    private String classNo;
    private String className;
    private String costNo;
    private String costName;
    private String title;
    private String url;
    private String createdate;
    private String isupdate;
    private String isdc;

    public EducationArticleModel() {
    }

    /**
     * 收藏清單 (article_collection) 用: id 為 collectionId。
     */
    public EducationArticleModel(String id, String costName, String title, String url) {
        // The other six fields stay null when this constructor is used.
        this.id = id;
        this.costName = costName;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassNo() {
        return classNo;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCostNo(String costNo) {
        this.costNo = costNo;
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

    /**
     * Returns the date text exactly as stored.
     */
    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
    }

    public void setIsdc(String isdc) {
        this.isdc = isdc;
    }
}
