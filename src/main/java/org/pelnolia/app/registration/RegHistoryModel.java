/*
 * Mutable holder for one row of local registration history; every field is a String, so dates and
 * flags are kept as text with no format checked here.
 */
package org.pelnolia.app.registration;

/**
 * 本地掛號紀錄 (local.sqlite reg_detail_history)。patientNo、patientName 已由 LocalDBHelper 解密。
 */
public class RegHistoryModel {
    private String uuid;
    private String patientNo;
    private String patientName;
    private String divisionNo;
    private String costNo;
    private String costName;
    private String drNo;
    private String drName;
    private String drSex;
    private String drPhotoUrl;
    private String coverName;
    /**
     * Stored exactly as given; this class never checks or converts the date format.
     */
    private String registerDate;
    /**
     * A String rather than a boolean, so callers must compare it as text.
     */
    private String isShow;

    /**
     * Fields are filled one setter at a time after construction, so any getter returns null for a
     * column that was never set.
     */
    public RegHistoryModel() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getDivisionNo() {
        return divisionNo;
    }

    public void setDivisionNo(String divisionNo) {
        this.divisionNo = divisionNo;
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

    public void setDrNo(String drNo) {
        this.drNo = drNo;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public void setDrSex(String drSex) {
        this.drSex = drSex;
    }

    public void setDrPhotoUrl(String drPhotoUrl) {
        this.drPhotoUrl = drPhotoUrl;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }
}
