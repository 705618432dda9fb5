/*
 * Holds one medication record as plain strings: medicine number, hospital branch, doctor, cost
 * name, patient name and id, a start and end date, and a raw JSON string. The values are set
 * through the constructor or setters and read back through getters. No field is validated,
 * converted or parsed, so null or malformed values are stored as given.
 */
package org.pelnolia.app.myAccount;

public class MedicationRecord {
    private String medicineNumber;

    private String hospitalBranch;

    private String drName;

    private String costName;

    private String patientName;

    private String patientId;

    private String startDate;

    private String endDate;

    /**
     * Kept as an unparsed string; no code in this class reads its structure.
     */
    private String medJson;

    /**
     * All nine parameters are Strings, so passing them in the wrong order still compiles and
     * silently mixes fields up.
     */
    public MedicationRecord(String medicineNumber, String hospitalBranch, String drName, String costName, String patientName, String patientId, String startDate, String endDate, String medJson) {
        this.medicineNumber = medicineNumber;
        this.hospitalBranch = hospitalBranch;
        this.drName = drName;
        this.costName=costName;
        this.patientName = patientName;
        this.patientId = patientId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.medJson = medJson;
    }

    public String getMedicineNumber() {
        return medicineNumber;
    }

    public void setMedicineNumber(String medicineNumber) {
        this.medicineNumber = medicineNumber;
    }

    public String getHospitalBranch() {
        return hospitalBranch;
    }

    public void setHospitalBranch(String hospitalBranch) {
        this.hospitalBranch = hospitalBranch;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getMedJson() {
        return medJson;
    }

    public void setMedJson(String medJson) {
        this.medJson = medJson;
    }
}
