package org.pelnolia.app.myAccount;

import org.pelnolia.app.network.api.AbstractRequest;

/**
 * Callbacks from InsertPatientPresenter, delivered through its main-looper Handler.
 */
public interface InsertPatientView {
    void insertDBSuccess(String patientId, String patientName);

    void insertDBError(AbstractRequest.FailResult failResult);
}
