/*
 * Callbacks the presenter uses to hand query results and failures back to the screen; the
 * presenter invokes the update and error methods from its main-looper handler.
 */
package org.pelnolia.app.registration;

import android.view.View;

import java.util.List;

import org.pelnolia.app.myAccount.RegistrationRecord;

public interface RegistrationQueryAndCancelView {

    void bindView(View view);

    void upDateAdapter(String queryID, List<RegistrationRecord> registrationRecordList);

    // 帶有 regDataList 的更新
    void upDateAdapter(String queryID, List<RegistrationRecord> registrationRecordList, List<QueryRegisterTask.Result.RegData> regDataList);

    void upDateAdapter(List<Object> dataList);

    void upDateAdapter(DoctorDataModel doctorDataModel);

    void queryRegisterAPIError(String searchKeyword);
}
