/*
 * Callback a presenter uses to push loaded patient profiles.
 */
package org.pelnolia.app.myAccount;

import java.util.ArrayList;

public interface ManagePatientView {
    void upDateManagePatientAdapter(ArrayList<PatientProfile> profileArrayList);
}
