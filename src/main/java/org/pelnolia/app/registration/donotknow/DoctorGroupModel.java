/*
 * Holds one doctor's gender, job title, name and talent text exactly as given to the constructor,
 * null included; there are no setters, so an instance never changes after it is built.
 */
package org.pelnolia.app.registration.donotknow;

import org.pelnolia.app.network.api.data_model.Gender;

public class DoctorGroupModel {
    private Gender gender;
    private String jobTitle;
    private String doctorName;
    private String doctorTalent;

    public DoctorGroupModel(Gender gender, String jobTitle, String doctorName, String doctorTalent) {
        this.gender = gender;
        this.jobTitle = jobTitle;
        this.doctorName = doctorName;
        this.doctorTalent = doctorTalent;
    }

    public Gender getGender() {
        return gender;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTalent() {
        return doctorTalent;
    }
}
