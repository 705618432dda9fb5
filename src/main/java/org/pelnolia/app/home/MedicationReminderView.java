/*
 * Callbacks the presenter uses to deliver loaded reminders and switch results to the screen.
 */
package org.pelnolia.app.home;

import java.util.List;

public interface MedicationReminderView {

    void setInitData(List<MedicationReminderModel> tempCostMedList,String isNotification);

    void cleanRecyclerView();

    void reloadRecyclerView();
}
