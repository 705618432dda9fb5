/*
 * Screen contract for registration: show and hide progress, refresh the quick-registration doctor
 * list, and move on with the full schedule list and the selected position.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.network.api.register.RegDoctorSchedule;

public interface RegistrationView {
    void closeProcess();

    void startProcess();

    void upDateQuickRegDoctorRecyclerView(List<DoctorDataModel> doctorDataModelArrayList);

    void goToCheckRegistration(ArrayList<RegDoctorSchedule.Result.DataBean> fullRegDoctorDataList, int selectedRegDoctorItemModelPosition);
}
