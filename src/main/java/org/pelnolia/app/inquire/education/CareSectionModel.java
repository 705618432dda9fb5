/*
 * Holds one care section row: the id, the category it belongs to, a code, a display name, a sort
 * order and an active flag, all set through setters.
 */
package org.pelnolia.app.inquire.education;

/**
 * 照護衛教分類 (db.sqlite care_section)。
 */
public class CareSectionModel {
    /**
     * The int fields read 0 before they are set; code and name stay null.
     */
    private int id;
    private int categoryId;
    private String code;
    private String name;
    private int sortOrder;
    private int isActive;

    public CareSectionModel() {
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

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
