/*
 * Loads a patient's stored medication records and notification flag from LocalDBHelper. It parses
 * each record's JSON with Gson into a MedicationReminderModel and then hands the list to the view
 * on the main thread. updateNotification saves the switch state as "Y" or "N" and tells the view
 * to restore or clear its list. setInitData must run before updateNotification can reload anything
 * meaningful.
 */
package org.pelnolia.app.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.inquire.MedicineRemind;

public class MedicationReminderPresenter {

    private final String TAG = MedicationReminderPresenter.class.getName();

    private final int API_RESULT = 10;
    private final int SET_RESULT = 20;
    private final int INSERTED_DB = 30;
    MedicationReminderView medicationReminderView;
    private String isNotification;
    private Handler mHandler;
    private Context mContext;
    private List<MedicationReminderModel> allCostMedList;
    private List<MedicineRemind.Result.DataBean> dataBean;


    public MedicationReminderPresenter(MedicationReminderView medicationReminderView, Context context) {
        this.medicationReminderView = medicationReminderView;
        this.mContext = context;
        // Posting to the main looper delays the view callback until the current main-thread work,
        // such as onCreateView, has returned, so the views are attached when setInitData runs.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case SET_RESULT:
                        // dataBean is only assigned inside the parse loop, so with zero stored
                        // records it stays null and the view never receives setInitData.
                        if (dataBean!=null)
                        medicationReminderView.setInitData(allCostMedList,isNotification);
                        break;
                }
            }
        };
    }

    void setInitData(HomeGetTasks.Result.DataBean.TasksBean tasksBean) {

        LocalDBHelper dbHelper = new LocalDBHelper(mContext);
        List<MedicationReminderModel> list = dbHelper.queryMedicationJsonStrByID(tasksBean.getMedicineTask_info().getPatientID());
        allCostMedList = new ArrayList<>();
        isNotification =  dbHelper.queryMedicineTaskIsNotification(tasksBean.getMedicineTask_info().getPatientID());
        // Each stored row gets a fresh DataBean list; with two rows for the patient, two models
        // are built, and the field ends up holding the second row's list.
        for (int i = 0; i < list.size(); i++) {
            String jsonStr = list.get(i).getJsonStr();

            MedicineRemind.Result result = new Gson().fromJson(jsonStr, MedicineRemind.Result.class);
            dataBean = new ArrayList<>();
            dataBean.addAll(result.getData().getDatas());
            allCostMedList.add(new MedicationReminderModel(list.get(i).getMedicineNumber(), dataBean));
        }

        if (allCostMedList != null) {
            mHandler.sendEmptyMessage(SET_RESULT);
        }

    }

    //判斷開關是否開或關，並執行
    void updateNotification(List<MedicationReminderModel> dataBeanList, boolean isChecked,String pName) {

        LocalDBHelper dbHelper = new LocalDBHelper(mContext);
        // The flag is written for the given models before the view updates, so the stored state
        // and the visible list change together.
        dbHelper.updateMedicineNotification(dataBeanList,isChecked ?"Y":"N");

        if (isChecked) {
            medicationReminderView.reloadRecyclerView();
        } else {
            medicationReminderView.cleanRecyclerView();
        }

    }


    private void cancelAllReminder(List<MedicationReminderModel> dataBeanList) {

    }
}
