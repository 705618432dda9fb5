/*
 * Main-thread callbacks from the booking presenter: the booking reply on success, or failure
 * details.
 */
package org.pelnolia.app.breastus;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.InsertToSchTask;

interface BreastUsConfirmView {
    void showSuccessDialog(InsertToSchTask.Result result);

    void showFailDialog(AbstractRequest.FailResult failResult);
}
