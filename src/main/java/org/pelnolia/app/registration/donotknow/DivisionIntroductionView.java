/*
 * Callbacks through which DivisionIntroductionPresenter delivers the doctor list and the
 * department introduction to the screen.
 */
package org.pelnolia.app.registration.donotknow;

import java.util.List;

import org.pelnolia.app.registration.DoctorDataModel;

public interface DivisionIntroductionView {
    void updateFindDoctorAdapter(List<DoctorDataModel> resultList);
    void showCostIntroduction(CostIntroductionData responseDatas);
}
