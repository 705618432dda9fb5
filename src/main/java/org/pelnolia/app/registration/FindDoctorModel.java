/*
 * Immutable holder pairing a doctor's gender with the doctor's name and division name, all set
 * once through the constructor.
 */
package org.pelnolia.app.registration;

import org.pelnolia.app.network.api.data_model.Gender;

public class FindDoctorModel  {
    private Gender gender;
    private String doctorName;
    private String divisionName;

    public FindDoctorModel(Gender gender, String doctorName, String divisionName) {
        this.gender = gender;
        this.doctorName = doctorName;
        this.divisionName = divisionName;
    }

    public Gender getGender() {
        return gender;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDivisionName() {
        return divisionName;
    }
}
