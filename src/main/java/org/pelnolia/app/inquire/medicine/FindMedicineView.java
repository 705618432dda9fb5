/*
 * Callbacks the presenter makes on the main thread to show search results, show history, or empty
 * the list.
 */
package org.pelnolia.app.inquire.medicine;

import java.util.List;

import org.pelnolia.app.network.api.inquire.QueryMedicine;

public interface FindMedicineView {

    void updateMedicineAdapter(List<QueryMedicine.Result.DataBean> medicinedatas);

    void LoadEverMedicineAdapter(List<QueryMedicine.Result.DataBean> mappingData);

    void clearEverMedicineTable();


    }
