/*
 * Callbacks through which DoNotKnowPresenrer delivers the symptom list and department items on the
 * main thread.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;

import org.pelnolia.app.network.api.register.GetFindDivisionTask;

public interface DoNotKnowView {
    void updateSymptomAdapter(ArrayList<SymptomData> symptomDataArrayList);
    void queryFamilyMedicine(GetFindDivisionTask.Result.Data familyMedicineItem);
    void queryPediatrics(GetFindDivisionTask.Result.Data pediatricsItem);
}
