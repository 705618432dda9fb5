/*
 * Plain holder for a patient's ID, name and chart number, with setters to fill it after the empty
 * constructor.
 */
package org.pelnolia.app.myAccount;

public class PatientProfile {
    private String patientId;
    private String patientName;
    private String chartNo;

    public PatientProfile() {

    }

    /**
     * chartNo stays null with this constructor until setChartNo is called.
     */
    public PatientProfile(String patientId, String patientName) {
        this.patientId = patientId;
        this.patientName = patientName;
    }

    public PatientProfile(String patientId, String patientName, String chartNo) {
        this.patientId = patientId;
        this.patientName = patientName;
        this.chartNo = chartNo;
    }

    public String getChartNo() {
        return chartNo;
    }

    public void setChartNo(String chartNo) {
        this.chartNo = chartNo;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }
}
