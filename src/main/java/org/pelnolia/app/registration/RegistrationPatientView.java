/*
 * Callback through which the presenter delivers the loaded patient list.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;

import org.pelnolia.app.myAccount.PatientProfile;

public interface RegistrationPatientView {

    void upDateManagePatientAdapter(ArrayList<PatientProfile> list);

}
