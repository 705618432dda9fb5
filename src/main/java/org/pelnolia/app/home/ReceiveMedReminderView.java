/*
 * Callbacks the presenter invokes on the main thread: the schedule result list, moving to the
 * scanner, the two service dialogs, and showing and hiding progress around a request.
 */
package org.pelnolia.app.home;

import java.util.ArrayList;

import org.pelnolia.app.network.api.register.RegDoctorSchedule;

/**
 * The interface Receive med reminder view.
 */
public interface ReceiveMedReminderView {
    void goToCheckRegistration(ArrayList<RegDoctorSchedule.Result.DataBean> result);

    void goToScannerAct();

    void showOutOfServiceDialog();

    void showNoServiceDialog();

    void startProcess();

    void closeProcess();

}
