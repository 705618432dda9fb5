/*
 * Runs doctor name searches off the main thread and delivers the results to a FindDoctorView. Each
 * queryDoctorData call starts a fresh thread, which reads matching doctors from the local database
 * and passes them to filterData. filterData keeps one entry per doctor number and posts the list
 * to the main thread. Only the thread recorded last in latestQueryThread may publish, so results
 * from earlier keystrokes that finish later are dropped.
 */
package org.pelnolia.app.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pelnolia.app.db.CathayHospitalDBHelper;

public class FindDoctorPresenter {
    private final int UpdateFindDoctor = 1;
    private FindDoctorView findDoctorView;
    private Context mContext;
    private List<Object> doctorDataModelList;
    /**
     * Written on the calling thread and read on the main thread; volatile makes the check in
     * filterData see the newest query.
     */
    private volatile Thread latestQueryThread;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpdateFindDoctor:
                    findDoctorView.updateFindDoctorAdapter(doctorDataModelList);
                    break;
            }
        }
    };

    FindDoctorPresenter(FindDoctorView findDoctorView, Context mContext) {
        this.findDoctorView = findDoctorView;
        this.mContext = mContext;
    }

    void queryDoctorData(String keyword, String divisionNo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);
                List<DoctorDataModel> doctorDataModels = cathayHospitalDBHelper.selectDoctors(mContext, keyword);
                filterData(doctorDataModels, divisionNo);
            }
        });
        latestQueryThread = thread;
        thread.start();
    }

    private void filterData(List<DoctorDataModel> doctorDataModels, String divisionNo) {
        // Doctor numbers are compared as strings, so "10" sorts before "9".
        Map<String, DoctorDataModel> map = new TreeMap<>();      //Key會自動幫你排序
        for (int i = 0; i < doctorDataModels.size(); i++) {

            /* 同一醫師編號已存在時, 只有科別符合才覆蓋 */
            if(!map.containsKey(doctorDataModels.get(i).getDrNo()) || doctorDataModels.get(i).getDivisionNo().equals(divisionNo)){
                map.put(doctorDataModels.get(i).getDrNo(), doctorDataModels.get(i));
            }
        }
        final List<Object> resultList = new ArrayList<>();
        resultList.addAll(map.values());

        if (!resultList.isEmpty()) {
            // A header is added only when results exist, so the view can read an empty list as no
            // match.
            resultList.add(0, "查詢結果");
        }
        final Thread queryThread = Thread.currentThread();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so this check and the field write cannot race with
                // another query's publish.
                if (queryThread == latestQueryThread) {
                    doctorDataModelList = resultList;
                    // The handler reads doctorDataModelList when it handles this message, which is
                    // why the field is set first.
                    mHandler.sendEmptyMessage(UpdateFindDoctor);
                }
            }
        });
    }
}
