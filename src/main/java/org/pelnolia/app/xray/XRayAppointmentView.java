/*
 * Callbacks XRayAppointmentPresenter uses to show a found order, a no-data reply or a request
 * failure.
 */
package org.pelnolia.app.xray;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.ctmri.QueryPatientOrderTask;

interface XRayAppointmentView {
    void initData(QueryPatientOrderTask.Result result);

    void showFailDialog(AbstractRequest.FailResult failResult);

    void showNoDataDialog(QueryPatientOrderTask.Result result);
}
