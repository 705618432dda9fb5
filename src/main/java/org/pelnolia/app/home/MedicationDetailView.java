/*
 * Callbacks through which the medication detail screen receives reminder groups, full or filtered,
 * is sent home, or is shown a dialog.
 */
package org.pelnolia.app.home;

import java.util.List;
import java.util.Map;

import org.pelnolia.app.inquire.medicine.MedReminderModel;
import org.pelnolia.app.inquire.medicine.PatientMedModel;

public interface MedicationDetailView {
    void setInitData(List<MedReminderModel> reminderModelList, Map<String, List<PatientMedModel>> reminderMap);
    void updateRecyclerView(List<MedReminderModel> reminderModelList);
    void backToHomepage();
    void showDialog(String title, String content, String okBtnTitle);
}
