/*
 * Callback through which the presenter gives the loaded patient list to the screen.
 */
package org.pelnolia.app.refillprescriptions;

import java.util.ArrayList;

import org.pelnolia.app.myAccount.PatientProfile;

public interface RefillPrescriptionPatientView {

    void upDateManagePatientAdapter(ArrayList<PatientProfile> list);

}
