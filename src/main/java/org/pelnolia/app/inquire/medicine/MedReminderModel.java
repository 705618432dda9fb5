/*
 * Groups the PatientMedModel entries under one reminder time string. It is a mutable holder that
 * keeps the list it is given and returns that same list.
 */
package org.pelnolia.app.inquire.medicine;

import java.util.List;

public class MedReminderModel {
    String remindTime ;
    List<PatientMedModel> patientMedModels ;

    public MedReminderModel(String remindTime, List<PatientMedModel> patientMedModels) {
        this.remindTime = remindTime;
        this.patientMedModels = patientMedModels;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public List<PatientMedModel> getPatientMedModels() {
        return patientMedModels;
    }

    public void setPatientMedModels(List<PatientMedModel> patientMedModels) {
        this.patientMedModels = patientMedModels;
    }
}
