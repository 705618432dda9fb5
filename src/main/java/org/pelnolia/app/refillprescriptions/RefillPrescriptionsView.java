/*
 * Callbacks the presenter drives: setData gets non-holiday dates, applySuccess and
 * showApplyErrorDialog get rtn_code 1 and -1, showFailDialog the failure payload, and
 * showNoticeDialog fixed notice text.
 */
package org.pelnolia.app.refillprescriptions;

import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.inquire.ApplyRefillPrescriptionTask;

public interface RefillPrescriptionsView {
    void setData( List<String> dateList );

    void applySuccess( ApplyRefillPrescriptionTask.Result result );

    void showApplyErrorDialog( ApplyRefillPrescriptionTask.Result result );

    void showFailDialog( AbstractRequest.FailResult result );

    void showNoticeDialog ( String title, String content, String button );

}
