/*
 * Plain holder for one inspection description row, filled through setters after construction. The
 * number, name and URL can be read back, while isupdate and isdc are only stored.
 */
package org.pelnolia.app.inquire.order;

/**
 * 檢驗項目說明 (db.sqlite inspect_description)。
 */
public class InspectionBloodModel {
    private String csNo;
    private String csName;
    private String csUrl;
    private String isupdate;
    private String isdc;

    /**
     * Every field starts null until its setter runs.
     */
    public InspectionBloodModel() {
    }

    public String getCsNo() {
        return csNo;
    }

    public void setCsNo(String csNo) {
        this.csNo = csNo;
    }

    public String getCsName() {
        return csName;
    }

    public void setCsName(String csName) {
        this.csName = csName;
    }

    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
    }

    public void setIsdc(String isdc) {
        this.isdc = isdc;
    }
}
