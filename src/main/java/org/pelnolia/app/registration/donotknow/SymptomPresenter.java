/*
 * Turns one SymptomData into a title and up to three suggested departments for SymptomView,
 * calling the view back synchronously, title first.
 */
package org.pelnolia.app.registration.donotknow;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.SymptomData;

public class SymptomPresenter {
    private Context mContext;
    private SymptomView symptomView;

    SymptomPresenter(SymptomView view, Context context) {
        symptomView = view;
        mContext = context;
    }

    /**
     * symptomData must be non-null; its symptom name goes to the view before the list is built.
     */
    void initData(SymptomData symptomData) {
        symptomView.setSymptomTilte(symptomData.getSymptomName());
        List<GetFindDivisionTask.Result.Data> divisionDataList = new ArrayList<>();
        // Each of the three slots is added only when its CostNo value is non-null and non-empty,
        // and the first, second, third order is kept with no gaps. If only the first and third are
        // set, the list holds two entries, first then third; if none are set, the view still
        // receives an empty list.
        if(symptomData.getFirstCostNo() != null && !symptomData.getFirstCostNo().isEmpty()) {
            GetFindDivisionTask.Result.Data firstDivisionData = new GetFindDivisionTask.Result.Data(symptomData.getFirstCostNo(), symptomData.getFirstCostName());
            divisionDataList.add(firstDivisionData);
        }
        if(symptomData.getSecondCostNo() != null && !symptomData.getSecondCostNo().isEmpty()) {
        GetFindDivisionTask.Result.Data secondDivisionData = new GetFindDivisionTask.Result.Data(symptomData.getSecondCostNo(), symptomData.getSecondCostName());
        divisionDataList.add(secondDivisionData);
        }
        if(symptomData.getThirdCostNo() != null && !symptomData.getThirdCostNo().isEmpty()) {
            GetFindDivisionTask.Result.Data thirdDivisionData = new GetFindDivisionTask.Result.Data(symptomData.getThirdCostNo(), symptomData.getThirdCostName());
            divisionDataList.add(thirdDivisionData);
        }
        symptomView.initSymptomListView(divisionDataList);
    }
}
