/*
 * Callbacks SymptomPresenter uses to set the symptom title and to hand over the suggested
 * department list.
 */
package org.pelnolia.app.registration.donotknow;

import java.util.List;

import org.pelnolia.app.network.api.register.GetFindDivisionTask;

public interface SymptomView {
    void setSymptomTilte(String title);
    void initSymptomListView(List<GetFindDivisionTask.Result.Data> dataList);

}
