/*
 * Holds one registration row for the check-in list: patient, doctor, registration number, room,
 * several identifiers and a check-in flag, with a getter and setter for each field. The adapter
 * displays the patient name, cost and doctor names, registration number, room and flag. In the
 * shown code the flag is the only value changed after construction, when a check-in succeeds.
 */
package org.pelnolia.app.checkIn;

public class CheckInModel {
    private String patientName;
    private String costName;
    private String drName;
    private String regNo;
    private String roomLocation;
    private String roomNo;
    private String divNo;
    private String patientId;
    private String timeDivisionNo;
    private String regAccount;
    /**
     * A boxed Boolean read through getCheckIn; the adapter negates it to choose between an enabled
     * 報到 button and a disabled 已報到 one.
     */
    private Boolean isCheckIn;
    private String outpatientStatusCode;

    /**
     * Argument order differs from field order: divNo and patientId come first and patientName
     * third, so callers must follow this signature and not the field list.
     */
    public CheckInModel(String divNo, String patientId, String patientName, String costName,
                        String drName, String regNo, String roomLocation, String roomNo,
                        String timeDivisionNo, String regAccount, Boolean isCheckIn,
                        String outpatientStatusCode) {
        this.divNo = divNo;
        this.patientId = patientId;
        this.patientName = patientName;
        this.costName = costName;
        this.drName = drName;
        this.regNo = regNo;
        this.roomLocation = roomLocation;
        this.roomNo = roomNo;
        this.timeDivisionNo = timeDivisionNo;
        this.regAccount = regAccount;
        this.isCheckIn = isCheckIn;
        this.outpatientStatusCode = outpatientStatusCode;
    }


    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getRoomLocation() {
        return roomLocation;
    }

    public void setRoomLocation(String roomLocation) {
        this.roomLocation = roomLocation;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getDivNo() {
        return divNo;
    }

    public void setDivNo(String divNo) {
        this.divNo = divNo;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getTimeDivisionNo() {
        return timeDivisionNo;
    }

    public void setTimeDivisionNo(String timeDivisionNo) {
        this.timeDivisionNo = timeDivisionNo;
    }

    public String getRegAccount() {
        return regAccount;
    }

    public void setRegAccount(String regAccount) {
        this.regAccount = regAccount;
    }

    public Boolean getCheckIn() {
        return isCheckIn;
    }

    /**
     * Called by CheckInFragment.checkInSuccess; because the adapter holds this same instance, the
     * change shows once that row is notified.
     */
    public void setCheckIn(Boolean checkIn) {
        isCheckIn = checkIn;
    }

    public String getOutpatientStatusCode() {
        return outpatientStatusCode;
    }

    public void setOutpatientStatusCode(String outpatientStatusCode) {
        this.outpatientStatusCode = outpatientStatusCode;
    }
}
