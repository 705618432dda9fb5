/*
 * Callback through which the presenter delivers the loaded patient profiles.
 */
package org.pelnolia.app.inquire.medicine;

import java.util.ArrayList;

import org.pelnolia.app.myAccount.PatientProfile;

public interface InquireMedicineWhoView {
    void upDateManagePatientAdapter(ArrayList<PatientProfile> profileArrayList);
}
