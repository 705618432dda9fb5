/*
 * Callback through which ReportCompletedPresenter delivers a looked-up doctor to its screen.
 */
package org.pelnolia.app.home;

import org.pelnolia.app.registration.DoctorDataModel;

public interface ReportCompletedView {
    public void queryDBResult(DoctorDataModel model);
}
