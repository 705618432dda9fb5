/*
 * Callbacks FindDivisionPresenter uses to show department sections, report pediatric departments,
 * toggle progress and signal no network.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;

import org.pelnolia.app.network.api.register.GetFindDivisionTask;

public interface FindDivisionView {
    void upDateSectionRecyclerView(ArrayList<SectionModel> sectionModelArrayList);
    void findPediatricsItem(GetFindDivisionTask.Result.Data dept);
    void startProcess();
    void closeProcess();
    void showNoNetworkDialog();
}
