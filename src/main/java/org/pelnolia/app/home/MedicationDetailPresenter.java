/*
 * Loads a patient's medicines from the local database, groups them by reminder time and hands the
 * result to a MedicationDetailView. Results are kept in the reminderModelList and reminderMap
 * fields and announced by sending message codes to a main-looper Handler, which calls setInitData,
 * updateRecyclerView or backToHomepage. The handler reads the fields when the message arrives, not
 * when it is sent. Alert-time edits rewrite the medicine record, reschedule its reminder and
 * reload after a delay, while hiding a patient's data sends the view back home.
 */
package org.pelnolia.app.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.medicine.MedReminderModel;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.util.MedReminderUtils;
import org.pelnolia.app.widget.localnotification.MedAlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

public class MedicationDetailPresenter {
    private final String TAG = MedicationReminderPresenter.class.getName();
    /**
     * Message codes understood by mHandler; each maps to one view callback.
     */
    private final int DB_RESULT_SUCESS = 20;
    private final int UPDATE_DATA = 30;
    private final int DB_DELETE_DATA = 40;

    private MedicationDetailView medicationDetailView;
    private Map<String, List<PatientMedModel>> reminderMap;
    private Context mContext;
    private Handler mHandler;
    private List<MedicineRemind.Result.DataBean> dataBeanList;
    private List<MedReminderModel> reminderModelList;


    public MedicationDetailPresenter(MedicationDetailView medicationDetailView, Context context) {
        this.medicationDetailView = medicationDetailView;
        this.mContext = context;

        // Bound to the main looper, so view callbacks run on the UI thread whichever thread sent
        // the message.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case DB_RESULT_SUCESS:
                        medicationDetailView.setInitData(reminderModelList, reminderMap);
                        break;
                    case UPDATE_DATA:
                        medicationDetailView.updateRecyclerView(reminderModelList);
                        break;
                    case DB_DELETE_DATA:
                        medicationDetailView.backToHomepage();
                        break;
                }
            }
        };
    }

    void loadReminderData(String patientID) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        List<PatientMedModel> patientMedModels = localDBHelper.queryMedicineDetailByID(patientID);
        // Rows with and without reminders are merged before grouping.
        patientMedModels.addAll(localDBHelper.queryNoRemindMedByID(patientID));
        // Keys sort as integers, so 9 comes before 10 where string order would put 10 first; a
        // remind time that is not an integer throws NumberFormatException.
        reminderMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Integer integer1 = Integer.valueOf(o1);
                Integer integer2 = Integer.valueOf(o2);
                return integer1.compareTo(integer2);
            }
        });

        // Medicines keep their query order inside each time's list.
        for (PatientMedModel patientMed : patientMedModels) {
            List<PatientMedModel> medicineDataList = reminderMap.get(patientMed.getRemindTime());
            if (medicineDataList == null) {
                medicineDataList = new ArrayList<>();
                medicineDataList.add(patientMed);
                reminderMap.put(patientMed.getRemindTime(), medicineDataList);
            } else {
                medicineDataList.add(patientMed);
            }
        }

        reminderModelList = new ArrayList<>();
        for(Map.Entry<String, List<PatientMedModel>> reminder : reminderMap.entrySet()){
            reminderModelList.add(new MedReminderModel(reminder.getKey(),reminder.getValue()));
        }

        // This Handler uses the calling thread's looper, and the load result is announced 500 ms
        // later rather than at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(DB_RESULT_SUCESS);
            }
        }, 500);
    }

    void updateReminderRecyclerview(Map<String, List<PatientMedModel>> reminderMap, List<String> strReminderNameList) {

        // Sorts the caller's list in place with the same integer order as the map keys, so the
        // fragment's selection list is reordered too.
        Collections.sort(strReminderNameList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Integer integer1 = Integer.valueOf(o1);
                Integer integer2 = Integer.valueOf(o2);
                return integer1.compareTo(integer2);
            }
        });

        reminderModelList = new ArrayList<>();
        // An empty selection means no filter, and every group is rebuilt from the map in key
        // order; a selected time absent from the map yields a model with a null list.
        if (!strReminderNameList.isEmpty()) {
            for (int i = 0 ; i < strReminderNameList.size(); i++ ) {
                reminderModelList.add(new MedReminderModel(strReminderNameList.get(i), reminderMap.get(strReminderNameList.get(i))));
            }
        } else {
            for(Map.Entry<String, List<PatientMedModel>> reminder : reminderMap.entrySet()){
                reminderModelList.add(new MedReminderModel(reminder.getKey(),reminder.getValue()));
            }
        }

        // Sent without delay, unlike the load result.
        mHandler.sendEmptyMessage(UPDATE_DATA);
    }

    void updateMedicineAlertTime(PatientMedModel dataBean) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        // The stored record matching the medicine number and title is deleted before the edited
        // one is inserted, which replaces the stored record with the edited one.
        localDBHelper.deleteMedDetailByTitle(dataBean.getMedicineNumber(), dataBean.getTitle());
        localDBHelper.insertMedicineDetail(dataBean);

        // Any pending pre-reminder for this medicine id is cancelled before its reminder is set
        // again.
        MedReminderUtils.cancelPreReminderById(mContext, dataBean.getId());
        MedReminderUtils.setMedReminder(mContext, dataBean.getId(), dataBean.getName());

        Handler handler = new Handler();
        // The reload runs 1000 ms later with the medicine's id as the lookup key and ends in
        // setInitData on the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadReminderData(dataBean.getId());
            }
        }, 1000);
    }

    /**
     * Cancels one scheduled notification per reminder time, then hides the patient's data.
     */
    void cancelPatientAllReminder(List<String> reminderList, String patientID) {

        for (int i = 0; i < reminderList.size(); i++) {
            // The id is the last seven characters of patientID followed by the time as two digits;
            // for example, patientID A123456789 and time 8 give 345678908. patientID needs at
            // least seven characters, and each time must parse as an integer.
            String uniqueId = String.format("%s%s",patientID.substring(patientID.length() - 7), String.format("%02d", Integer.parseInt(reminderList.get(i))));
            NotificationScheduler.cancelReminder(mContext, MedAlarmReceiver.class, uniqueId);
        }

        hidedMedicineData(patientID);
    }

    void hidedMedicineData(String patientID) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        localDBHelper.hidedMedicineData(patientID);
        // Sends DB_DELETE_DATA after the database call, so the view returns to the home screen.
        mHandler.sendEmptyMessage(DB_DELETE_DATA);
    }
}
