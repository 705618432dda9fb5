/*
 * Holds one care section row from the second table layout, which adds an optional parent section
 * and a url. The row is filled through setters after the no-arg constructor.
 */
package org.pelnolia.app.inquire.education;

/**
 * 照護衛教分類第二版 (db.sqlite care_section_v2)，可有上層分類 (parent_id) 與連結 (url)。
 */
public class CareSectionV2Model {
    private int id;
    private int categoryId;
    /**
     * Null marks a main section, for example a top-level entry, while a subsection carries its
     * parent's id.
     */
    private Integer parentId;   //主分類為 null
    private String code;
    private String name;
    private String url;
    private int sortOrder;
    private int isActive;

    public CareSectionV2Model() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Takes a primitive int, so parentId stays null only if this setter is never called;
     * setParentId(0) stores 0, not null.
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the stored int as is; no mapping to a boolean happens here.
     */
    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
