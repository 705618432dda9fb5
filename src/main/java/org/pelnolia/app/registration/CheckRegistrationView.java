/*
 * Callbacks that CheckRegistrationPresenter invokes on the main thread to drive the registration
 * confirmation screen.
 */
package org.pelnolia.app.registration;

import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;

public interface CheckRegistrationView {

    void setInitData();
    void firstRegistration(String iPass, RegDoctorSchedule.Result.DataBean doctorSchedule);
    void registrationSuccess(RegRegisterTask.Result.DataBean data);
    /**
     * leftBtnText is the label for the dialog's left button, chosen by the presenter from the
     * result code.
     */
    void showErrorRegFull(String msg, String leftBtnText);
    void showDialog(String msg, boolean isLeftBtn);
    void insertDBSuccess();
}
