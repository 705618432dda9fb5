/*
 * Two callbacks through which the presenter reports whether a booking succeeded or failed.
 */
package org.pelnolia.app.xray;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.ctmri.InsertToSchListTask;

interface ExamineConfirmView {
    public void showSuccessDialog(InsertToSchListTask.Result result);
    public void showFailDialog(AbstractRequest.FailResult result);
}
