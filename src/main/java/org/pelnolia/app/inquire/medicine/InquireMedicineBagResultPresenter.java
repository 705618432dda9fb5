/*
 * Prepares medicine bag items for the result screen, stores reminder tasks in the local database
 * and reports back to an InquireMedicineBagResultView. Every view callback goes through a Handler
 * on the main looper: setInitData and insertTaskInDB post messages rather than calling the view,
 * and the view then runs the callback later on the UI thread. setInitData leads to the view's
 * setInitData with a list sorted by end date, and insertTaskInDB leads to showDialog.
 * checkPatientID decides whether a patient id belongs to the logged-in user or to a locally stored
 * patient.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.util.MedReminderUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class InquireMedicineBagResultPresenter {
    private final String TAG = InquireMedicineBagResultFragment.class.getName();
    private InquireMedicineBagResultView inquireMedicineBagResultView;
    private Context mContext;
    private List<MedicineRemind.Result.DataBean> dataBean;
    private final int API_RESULT = 10;
    private final int SET_RESULT = 20;
    private final int INSERTED_DB = 30;
    /**
     * SET_RESULT and INSERTED_DB both reach the view here; API_RESULT has no action.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_RESULT:
                    break;
                case SET_RESULT:
                    if (dataBean != null) {
                        inquireMedicineBagResultView.setInitData(dataBean);
                    } else {
                        inquireMedicineBagResultView.showDialog();
                    }
                    break;
                case INSERTED_DB:
                    inquireMedicineBagResultView.showDialog();
            }
        }
    };

    public InquireMedicineBagResultPresenter(InquireMedicineBagResultView view, Context context) {
        this.inquireMedicineBagResultView = view;
        this.mContext = context;
    }

    void setInitData(MedicineRemind.Result result) {
        dataBean = new ArrayList<>();

        // The items are copied into a new list, so the sort below does not reorder the result's
        // own list.
        for (int i = 0; i < result.getData().getDatas().size(); i++) {
            dataBean.add(result.getData().getDatas().get(i));
        }
        if (dataBean != null) {
            Collections.sort(dataBean, new Comparator<MedicineRemind.Result.DataBean>() {
                @Override
                public int compare(MedicineRemind.Result.DataBean lhs, MedicineRemind.Result.DataBean rhs) {
                    // Puts the latest end date first: comparing lhs 5 with rhs 9 gives 9 - 5 = 4,
                    // so 9 is ordered before 5. Every end date must parse as an int.
                    return Integer.parseInt(rhs.getEndDate()) - Integer.parseInt(lhs.getEndDate());
                }
            });
            mHandler.sendEmptyMessage(SET_RESULT);
        }
    }

    /**
     * The database writes run on the calling thread; only rebuilding the reminders moves to a new
     * thread.
     */
    void insertTaskInDB(String medicineNumber, String divisionNo, String userId, String chartName,
                        String endDate, String nextSee, MedicineRemind.Result result,
                        List<MedicineRemind.Result.DataBean> medicineList, String costId, String costName, String drName, String treatDate) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        String patient_id = userId;
        String patient_name = chartName;

        // When the bag is already stored, its earlier reminders are cancelled, its record goes
        // through updateMedicineIsDcToN, and its detail rows are replaced with the current list;
        // no new history row is written.
        if (localDBHelper.queryMedicineNumberIsExist(medicineNumber) == 1) {
            MedReminderUtils.cancelPreReminder(mContext, medicineNumber, patient_id);
            localDBHelper.updateMedicineIsDcToN(medicineNumber, patient_id);
            localDBHelper.deleteMedicineDetailByMedNum(medicineNumber);
            localDBHelper.insertMedicineDetail(medicineNumber, medicineList, patient_id, patient_name, result);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MedReminderUtils.setMedReminder(mContext, patient_id, patient_name);
                }
            }).start();
        } else {
            // A new bag gets a history row keyed by a random UUID before its detail rows are
            // added.
            localDBHelper.insertMedicineHistory(UUID.randomUUID().toString(), medicineNumber, divisionNo, patient_id, patient_name, endDate, result, nextSee, costId, costName, drName, treatDate);
            localDBHelper.insertMedicineDetail(medicineNumber, medicineList, patient_id, patient_name, result);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MedReminderUtils.setMedReminder(mContext, patient_id, patient_name);
                }
            }).start();
        }

        // This is posted right after the reminder thread starts, so showDialog may appear before
        // the reminders are rebuilt.
        mHandler.sendEmptyMessage(INSERTED_DB);
    }

    boolean checkPatientID(String patientID) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        String userId = SharedPreferencesUtils.getUserId(mContext);

        // The logged-in user always passes; any other id passes only when the local database
        // returns a patient record for it.
        if (userId != null && userId.equals(patientID)) {
            return true;
        } else {
            Object localPatientDao = localDBHelper.selectCheckPatientById(patientID);
            if (localPatientDao != null) {
                return true;
            } else {
                return false;
            }
        }
    }
}
