/*
 * Receives the session groups that ConsultingProgressStatusPresenter builds, on the main thread.
 */
package org.pelnolia.app.inquire.order;

import java.util.List;

public interface ConsultingProgressStatusView {

    void upDateDoctorSchedRecyclerView(List<ConsultingProgressModel> hospProgressModels);
}
