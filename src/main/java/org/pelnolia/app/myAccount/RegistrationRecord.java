/*
 * Holds the display text and flags for one registration row; it is Serializable so lists of it can
 * go into a Bundle through putSerializable.
 */
package org.pelnolia.app.myAccount;

import java.io.Serializable;

public class RegistrationRecord implements Serializable {
    private String registeredDate;
    private String hospitalBranch;
    private String divisionDoctor;
    private String coverDrName;
    private String patientName;
    private String uuid;
    private boolean isAddInHomePage;
    private boolean isExpired;
    private boolean isPatientInDB;

    /**
     * The six-argument form delegates with all three flags false.
     */
    public RegistrationRecord(String registeredDate, String hospitalBranch, String divisionDoctor, String patientName, String coverDrName, String uuid) {
        this(registeredDate, hospitalBranch, divisionDoctor, patientName, coverDrName ,uuid, false, false, false);
    }

    /**
     * The parameter order puts patientName before coverDrName, and the presenter passes its values
     * in that order.
     */
    public RegistrationRecord(String registeredDate, String hospitalBranch, String divisionDoctor, String patientName, String coverDrName, String uuid, boolean isAddInHomePage, boolean isExpired, boolean isPatientInDB) {
        this.registeredDate = registeredDate;
        this.hospitalBranch = hospitalBranch;
        this.divisionDoctor = divisionDoctor;
        this.patientName = patientName;
        this.coverDrName = coverDrName;
        this.isAddInHomePage = isAddInHomePage;
        this.isExpired = isExpired;
        this.uuid = uuid;
        this.isPatientInDB = isPatientInDB;
    }

    /**
     * The seven-argument form has no coverDrName, which stays null, and no expired flag, which
     * stays false; its booleans are the home-page flag and then the in-database flag.
     */
    public RegistrationRecord(String registeredDate, String hospitalBranch, String divisionDoctor, String patientName, String uuid, boolean isAddInHomePage, boolean isPatientInDB) {
        this.registeredDate = registeredDate;
        this.hospitalBranch = hospitalBranch;
        this.divisionDoctor = divisionDoctor;
        this.patientName = patientName;
        this.isAddInHomePage = isAddInHomePage;
        this.uuid = uuid;
        this.isPatientInDB = isPatientInDB;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public String getHospitalBranch() {
        return hospitalBranch;
    }

    public String getDivisionDoctor() {
        return divisionDoctor;
    }

    public String getPatientName() {
        return patientName;
    }

    public boolean isAddInHomePage() {
        return isAddInHomePage;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getCoverDrName() {
        return coverDrName;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isPatientInDB() {
        return isPatientInDB;
    }
}
