/*
 * Callbacks the presenter uses to push the sorted medicine list to the screen and to show the
 * task-stored and task-exists dialogs.
 */
package org.pelnolia.app.inquire.medicine;

import java.util.List;

import org.pelnolia.app.network.api.inquire.MedicineRemind;

public interface InquireMedicineBagResultView {
    void showDialog ();

    void setInitData(List<MedicineRemind.Result.DataBean> medicineList);

    void showDataExistDialog ();
}
