/*
 * Callbacks a doctor-schedule screen exposes to its presenter: refresh the sectioned schedule
 * list, show dental or no-schedule dialogs, and initialize data.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;

import org.pelnolia.app.login.BranchModel;

public interface DoctorSchedView {
    public void upDateDoctorSchedRecyclerView(ArrayList<SectionModel> list);
    public void showDentalDialog(BranchModel branchModel, String isCallPopwinow);
    public void showNoSchedDialog();
    public void setInitData();
}
