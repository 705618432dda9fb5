/*
 * Callbacks the presenter calls on the main thread, exactly one per reservation attempt: success
 * with data, business failure with optional contact, connection failure, or system error.
 */
package org.pelnolia.app.hospitalization;

import org.pelnolia.app.network.api.home.AdmissionInfoTask;
import org.pelnolia.app.network.api.home.AdmissionReserveTask;

public interface HospitalizationView {
    void onReserveSuccess(AdmissionReserveTask.Result.DataBean data);
    void onReserveFail(String title, String message, AdmissionInfoTask.Result.AdmissionCenterContact contact);
    void onReserveConnectionFail();
    void onReserveSystemError();
}
