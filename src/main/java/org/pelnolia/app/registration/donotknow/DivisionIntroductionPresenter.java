/*
 * Loads a department's introduction and its doctor list off the main thread and hands each result
 * back to the view on the main thread. Each query starts its own Thread that opens a
 * CathayHospitalDBHelper. Results return through a Handler bound to the main looper, and the
 * message's what value selects which view callback runs.
 */
package org.pelnolia.app.registration.donotknow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.DoctorDataModel;

public class DivisionIntroductionPresenter {
    private Context mContext;
    private DivisionIntroductionView divisionIntroductionView;
    /**
     * Written by the doctor-query thread and read by the handler when UpdateFindDoctor arrives;
     * the list is assigned before the message is sent.
     */
    private List<DoctorDataModel> doctorDataModelList;

    private final int UpdateFindDoctor = 1;
    private final int QUERY_COST_INTRODUCTION = 2;
    private final String KEY_COST_INTRODUCTION = "cost_introduction";

    DivisionIntroductionPresenter(DivisionIntroductionView view, Context context) {
        divisionIntroductionView = view;
        this.mContext = context;
    }

    /**
     * Bound to the main looper, so both view callbacks run on the UI thread whichever thread
     * posted the message; other what values are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpdateFindDoctor:
                    divisionIntroductionView.updateFindDoctorAdapter(doctorDataModelList);
                    break;
                case QUERY_COST_INTRODUCTION:
                    // The introduction travels in the message's Bundle under KEY_COST_INTRODUCTION
                    // rather than in a shared field.
                    divisionIntroductionView.showCostIntroduction(msg.getData().getParcelable(KEY_COST_INTRODUCTION));
                    break;
            }
        }
    };

    void queryDoctorData(GetFindDivisionTask.Result.Data data) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);
                doctorDataModelList = cathayHospitalDBHelper.selectDoctorsById(mContext, data);
                mHandler.sendEmptyMessage(UpdateFindDoctor);
            }
        });
        thread.start();
    }

    void queryCostIntroduction(GetFindDivisionTask.Result.Data data) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);
                // Looks up the introduction by the department's ID, so data must be non-null.
                CostIntroductionData costIntroductionData = cathayHospitalDBHelper.selectIntroduction(data.getDeptID());
                Bundle bundle = new Bundle();
                bundle.putParcelable(KEY_COST_INTRODUCTION, costIntroductionData);
                Message message = new Message();
                message.what = QUERY_COST_INTRODUCTION;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
        thread.start();
    }
}
