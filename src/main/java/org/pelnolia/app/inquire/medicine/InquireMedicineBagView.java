/*
 * Callbacks for a screen that requests a medicine bag result: one for a successful response, and
 * one each for no network and a failed request.
 */
package org.pelnolia.app.inquire.medicine;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.inquire.MedicineRemind;

public interface InquireMedicineBagView {
    void callAPISuccess(MedicineRemind.Result data);

    void showNoNetworkDialog ();

    void showFailDialog(AbstractRequest.FailResult failResult);
}
