/*
 * Main-thread callbacks from the appointment presenter: the found order on success, or failure
 * details.
 */
package org.pelnolia.app.breastus;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.QueryPatientOrderTask;

interface BreastUsAppointmentView {
    void initData(QueryPatientOrderTask.Result result);

    void showFailDialog(AbstractRequest.FailResult failResult);
}
